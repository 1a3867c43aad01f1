/*
 * Names a single lane in a single heat by two integers, written as heatNo and then lane.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A lane in a heat.
 * 
 * <p>
 * Java-Klasse für LaneHeatType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LaneHeatType", propOrder = { "heatNo", "lane" })
public class LaneHeatType {

	// Both fields are primitive ints, so neither can be null and an absent element reads as 0. For
	// example, heat 2, lane 5 writes heatNo 2 and then lane 5.
	protected int heatNo;
	protected int lane;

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
	 * Ruft den Wert der lane-Eigenschaft ab.
	 * 
	 */
	public int getLane() {
		return lane;
	}

	/**
	 * Legt den Wert der lane-Eigenschaft fest.
	 * 
	 */
	public void setLane(int value) {
		this.lane = value;
	}

}
