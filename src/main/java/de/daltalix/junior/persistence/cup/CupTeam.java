package de.daltalix.junior.persistence.cup;

import jakarta.persistence.Entity;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The teams of one name across the competitions of a cup.
 */
@Entity(name = "CupTeam")
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class CupTeam extends CupItem {
}
