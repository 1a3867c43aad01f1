/*
 * Binds a discipline's result table layout to XML: the number of result cells per row and whether
 * the table ranks teams, marshalled in that order.
 */
package de.daltalix.webclient.templates;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Result table of a discipline template: attempts per participant and whether teams are ranked.
 * 
 * <p>
 * Java-Klasse für ResultTableType complex type.
 * 
 * <pre>
 * &lt;complexType name="ResultTableType">
 *   &lt;sequence>
 *     &lt;element name="resultsPerRow" type="xs:int"/>
 *     &lt;element name="team" type="xs:boolean"/>
 *   &lt;/sequence>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ResultTableType", propOrder = { "resultsPerRow", "team" })
public class ResultTableType {

	// A wrapper type, so it is null when the element is missing or was never set; code that
	// unboxes it to an int must check for null first.
	protected Integer resultsPerRow;
	// A primitive, so it reads as false when unset and never as null.
	protected boolean team;

	/**
	 * Ruft den Wert der resultsPerRow-Eigenschaft ab.
	 * 
	 */
	public Integer getResultsPerRow() {
		return resultsPerRow;
	}

	/**
	 * Legt den Wert der resultsPerRow-Eigenschaft fest.
	 * 
	 */
	public void setResultsPerRow(Integer value) {
		this.resultsPerRow = value;
	}

	/**
	 * Ruft den Wert der team-Eigenschaft ab.
	 * 
	 */
	public boolean isTeam() {
		return team;
	}

	/**
	 * Legt den Wert der team-Eigenschaft fest.
	 * 
	 */
	public void setTeam(boolean value) {
		this.team = value;
	}

}
