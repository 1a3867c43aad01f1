package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Information about a discipline group.
 * 
 * <p>
 * Java-Klasse für DisciplineGroupInfoType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DisciplineGroupInfoType")
@XmlSeeAlso({ DisciplineGroupType.class })
public class DisciplineGroupInfoType extends DisciplineGroupInfoDataType {

}
