package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für anonymous complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="DisciplinID" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="HeatNo" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="shortParticipantInfo" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "disciplinID", "heatNo", "shortParticipantInfo" })
@XmlRootElement(name = "getDisciplinParticipants")
public class GetDisciplinParticipants {

	// The explicit names keep the capitalised XML spelling DisciplinID and HeatNo, which differs
	// from the field names. Changing these name attributes changes the wire format. As a primitive
	// int, a missing DisciplinID unmarshals as 0.
	@XmlElement(name = "DisciplinID")
	protected int disciplinID;
	// HeatNo is optional. Null leaves it out of the request, which is not the same as sending heat
	// 0.
	@XmlElement(name = "HeatNo")
	protected Integer heatNo;
	// This mandatory flag is always marshalled and reads as false when absent from the input.
	protected boolean shortParticipantInfo;

	/**
	 * Ruft den Wert der disciplinID-Eigenschaft ab.
	 * 
	 */
	public int getDisciplinID() {
		return disciplinID;
	}

	/**
	 * Legt den Wert der disciplinID-Eigenschaft fest.
	 * 
	 */
	public void setDisciplinID(int value) {
		this.disciplinID = value;
	}

	/**
	 * Ruft den Wert der heatNo-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getHeatNo() {
		return heatNo;
	}

	/**
	 * Legt den Wert der heatNo-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setHeatNo(Integer value) {
		this.heatNo = value;
	}

	/**
	 * Ruft den Wert der shortParticipantInfo-Eigenschaft ab.
	 * 
	 */
	public boolean isShortParticipantInfo() {
		return shortParticipantInfo;
	}

	/**
	 * Legt den Wert der shortParticipantInfo-Eigenschaft fest.
	 * 
	 */
	public void setShortParticipantInfo(boolean value) {
		this.shortParticipantInfo = value;
	}

}
