/*
 * Groups the participant entries of one heat under its heat number. JAXB keeps the list order when
 * writing and reading, so the list order matches the order of the entries in the XML.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * The participants of one heat in the order of their positions.
 * 
 * <p>
 * Java-Klasse für HeatParticipantsType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "HeatParticipantsType", propOrder = { "heatNo", "versionedParticipants" })
public class HeatParticipantsType {

	// A primitive int, so a missing heatNo element yields 0.
	protected int heatNo;
	protected List<VersionedParticipantsType> versionedParticipants;

	/**
	 * Ruft den Wert der heatNo-Eigenschaft ab.
	 * 
	 */
	public int getHeatNo() {
		return heatNo;
	}

	/**
	 * Legt den Wert der heatNo-Eigenschaft fest.
	 * 
	 */
	public void setHeatNo(int value) {
		this.heatNo = value;
	}

	/**
	 * Gets the value of the versionedParticipants property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the versionedParticipants property.
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link VersionedParticipantsType }
	 * 
	 */
	public List<VersionedParticipantsType> getVersionedParticipants() {
		// Creates the list on the first call. The method never returns null, and all callers share
		// the one list.
		if (versionedParticipants == null) {
			versionedParticipants = new ArrayList<VersionedParticipantsType>();
		}
		return this.versionedParticipants;
	}

}
