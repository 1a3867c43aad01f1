package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Custom squad names that are used more than once.
 * 
 * <p>
 * Java-Klasse für DuplicateSquadCustomNamesType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DuplicateSquadCustomNamesType")
public class DuplicateSquadCustomNamesType {

}
