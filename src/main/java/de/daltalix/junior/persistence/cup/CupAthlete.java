package de.daltalix.junior.persistence.cup;

import jakarta.persistence.Entity;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The athletes of one name across the competitions of a cup.
 */
@Entity(name = "CupAthlete")
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class CupAthlete extends CupItem {
}
