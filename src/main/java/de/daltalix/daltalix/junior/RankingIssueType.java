package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * States either from which discipline a result is missing or for which rank it is missing.
 * 
 * 
 * <p>
 * Java-Klasse für RankingIssueType complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="RankingIssueType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Discipline" type="DisciplineType"/>
 *         &lt;element name="MissingRank" type="MissingRankType" minOccurs="0"/>
 *         &lt;element name="Attempt" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RankingIssueType", propOrder = { "discipline", "missingRank", "attempt" })
public class RankingIssueType {

	// The XML element names are capitalised (Discipline, MissingRank, Attempt) and differ from the
	// field names, so these name attributes define the wire format. Discipline is required in the
	// schema but can be null after unmarshalling.
	@XmlElement(name = "Discipline", required = true)
	protected DisciplineType discipline;
	// This is optional; it is null when MissingRank is absent and is then omitted on output.
	@XmlElement(name = "MissingRank")
	protected MissingRankType missingRank;
	// Attempt is an Integer, so an absent element gives null rather than 0. Any int is accepted,
	// including 0 and negative values.
	@XmlElement(name = "Attempt")
	protected Integer attempt;

	/**
	 * Ruft den Wert der discipline-Eigenschaft ab.
	 * 
	 * @return possible object is {@link DisciplineType }
	 * 
	 */
	public DisciplineType getDiscipline() {
		return discipline;
	}

	/**
	 * Legt den Wert der discipline-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link DisciplineType }
	 * 
	 */
	public void setDiscipline(DisciplineType value) {
		this.discipline = value;
	}

	/**
	 * Ruft den Wert der missingRank-Eigenschaft ab.
	 * 
	 * @return possible object is {@link MissingRankType }
	 * 
	 */
	public MissingRankType getMissingRank() {
		return missingRank;
	}

	/**
	 * Legt den Wert der missingRank-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link MissingRankType }
	 * 
	 */
	public void setMissingRank(MissingRankType value) {
		this.missingRank = value;
	}

	/**
	 * Ruft den Wert der attempt-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getAttempt() {
		return attempt;
	}

	/**
	 * Legt den Wert der attempt-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setAttempt(Integer value) {
		this.attempt = value;
	}

}
