/*
 * Describes the layout of a result table: how many results share a row, whether rows are teams,
 * how values rank, a unit pattern, and whether all inputs are complete. Each field binds to an XML
 * element in that order, and nothing here computes anything from the values.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Format of the result table of a result provider.
 * 
 * <p>
 * Java-Klasse für ResultTableType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ResultTableType", propOrder = { "resultsPerRow", "team", "lowerValuesAreHigherRanked", "resultUnitPattern", "allInputsComplete" })
public class ResultTableType {

	// This is primitive, so it is 0 when unset; the setter accepts any int, including 0 or
	// negative values.
	protected int resultsPerRow;
	protected boolean team;
	// A Boolean wrapper with three states: true, false, or null when the element is absent.
	// Callers must handle null before unboxing.
	protected Boolean lowerValuesAreHigherRanked;
	// Stored as given; nothing here parses or validates the pattern.
	protected String resultUnitPattern;
	protected boolean allInputsComplete;

	/**
	 * Ruft den Wert der resultsPerRow-Eigenschaft ab.
	 * 
	 */
	public int getResultsPerRow() {
		return resultsPerRow;
	}

	/**
	 * Legt den Wert der resultsPerRow-Eigenschaft fest.
	 * 
	 */
	public void setResultsPerRow(int value) {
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

	/**
	 * Ruft den Wert der lowerValuesAreHigherRanked-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isLowerValuesAreHigherRanked() {
		// Returns the wrapper, so using the result directly in an if statement throws
		// NullPointerException when the value was never set.
		return lowerValuesAreHigherRanked;
	}

	/**
	 * Legt den Wert der lowerValuesAreHigherRanked-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setLowerValuesAreHigherRanked(Boolean value) {
		this.lowerValuesAreHigherRanked = value;
	}

	/**
	 * Ruft den Wert der resultUnitPattern-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getResultUnitPattern() {
		return resultUnitPattern;
	}

	/**
	 * Legt den Wert der resultUnitPattern-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setResultUnitPattern(String value) {
		this.resultUnitPattern = value;
	}

	/**
	 * Ruft den Wert der allInputsComplete-Eigenschaft ab.
	 * 
	 */
	public boolean isAllInputsComplete() {
		return allInputsComplete;
	}

	/**
	 * Legt den Wert der allInputsComplete-Eigenschaft fest.
	 * 
	 */
	public void setAllInputsComplete(boolean value) {
		this.allInputsComplete = value;
	}

}
