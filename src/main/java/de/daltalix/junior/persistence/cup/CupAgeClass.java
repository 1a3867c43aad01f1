package de.daltalix.junior.persistence.cup;

import jakarta.persistence.Entity;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The age classes of one name across the competitions of a cup.
 */
@Entity(name = "CupAgeClass")
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class CupAgeClass extends CupItem {
}
