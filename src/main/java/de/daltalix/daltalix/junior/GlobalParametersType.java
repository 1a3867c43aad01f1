package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A global parameter of a competition.
 * 
 * <p>
 * Java-Klasse für GlobalParametersType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GlobalParametersType")
public class GlobalParametersType extends GlobalParametersInfoType {

}
