/*
 * JAXB binding of one evaluation tree node. Nodes nest through outputConnections, so an
 * unmarshalled template becomes a tree of ConnectionsType objects. externalConnections hold the
 * ref labels that leave the tree. Scalar properties have plain getters and setters, while the two
 * lists are created lazily and modified in place.
 */
package de.daltalix.webclient.templates;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of an evaluation tree: the aggregator to create, its label and visibility, and the nodes
 * and external ref labels its output feeds. ID identifies the node within the template.
 * 
 * <p>
 * Java-Klasse für ConnectionsType complex type.
 * 
 * <pre>
 * &lt;complexType name="ConnectionsType">
 *   &lt;sequence>
 *     &lt;element name="ID" type="xs:int"/>
 *     &lt;element name="name" type="xs:string" minOccurs="0"/>
 *     &lt;element name="visAnalysis" type="xs:boolean" minOccurs="0"/>
 *     &lt;element name="visCertificate" type="xs:boolean" minOccurs="0"/>
 *     &lt;element name="aggregatorInfo" type="AggregatorInfoType" minOccurs="0"/>
 *     &lt;element name="outputConnections" type="ConnectionsType" minOccurs="0" maxOccurs="unbounded"/>
 *     &lt;element name="externalConnections" type="ExternalConnectionsType" minOccurs="0" maxOccurs="unbounded"/>
 *   &lt;/sequence>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ConnectionsType", propOrder = { "id", "name", "visAnalysis", "visCertificate", "aggregatorInfo", "outputConnections", "externalConnections" })
public class ConnectionsType {

	// The element is named ID in upper case while the field is id, so this annotation maps the
	// two; propOrder lists the field name.
	@XmlElement(name = "ID")
	protected int id;
	// Null when the optional name element is absent.
	protected String name;
	// visAnalysis and visCertificate are primitives, so an absent optional element reads as false.
	protected boolean visAnalysis;
	protected boolean visCertificate;
	// Null when the optional aggregatorInfo element is absent, so code using getAggregatorInfo has
	// to handle null.
	protected AggregatorInfoType aggregatorInfo;
	// Recursive type: each entry is a full ConnectionsType with its own outputs and external
	// connections.
	protected List<ConnectionsType> outputConnections;
	protected List<ExternalConnectionsType> externalConnections;

	/**
	 * Ruft den Wert der id-Eigenschaft ab.
	 * 
	 */
	public int getID() {
		return id;
	}

	/**
	 * Legt den Wert der id-Eigenschaft fest.
	 * 
	 */
	public void setID(int value) {
		this.id = value;
	}

	/**
	 * Ruft den Wert der name-Eigenschaft ab.
	 * 
	 */
	public String getName() {
		return name;
	}

	/**
	 * Legt den Wert der name-Eigenschaft fest.
	 * 
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Ruft den Wert der visAnalysis-Eigenschaft ab.
	 * 
	 */
	public boolean isVisAnalysis() {
		return visAnalysis;
	}

	/**
	 * Legt den Wert der visAnalysis-Eigenschaft fest.
	 * 
	 */
	public void setVisAnalysis(boolean value) {
		this.visAnalysis = value;
	}

	/**
	 * Ruft den Wert der visCertificate-Eigenschaft ab.
	 * 
	 */
	public boolean isVisCertificate() {
		return visCertificate;
	}

	/**
	 * Legt den Wert der visCertificate-Eigenschaft fest.
	 * 
	 */
	public void setVisCertificate(boolean value) {
		this.visCertificate = value;
	}

	/**
	 * Ruft den Wert der aggregatorInfo-Eigenschaft ab.
	 * 
	 */
	public AggregatorInfoType getAggregatorInfo() {
		return aggregatorInfo;
	}

	/**
	 * Legt den Wert der aggregatorInfo-Eigenschaft fest.
	 * 
	 */
	public void setAggregatorInfo(AggregatorInfoType value) {
		this.aggregatorInfo = value;
	}

	/**
	 * Gets the value of the outputConnections property. The live list is returned, created on first
	 * access.
	 * 
	 */
	public List<ConnectionsType> getOutputConnections() {
		// The list is created lazily. Additions go straight into this node, and marshalling writes
		// one outputConnections element per entry, in list order.
		if (outputConnections == null) {
			outputConnections = new ArrayList<ConnectionsType>();
		}
		return this.outputConnections;
	}

	/**
	 * Gets the value of the externalConnections property. The live list is returned, created on first
	 * access.
	 * 
	 */
	public List<ExternalConnectionsType> getExternalConnections() {
		// Follows the same lazy pattern as outputConnections. An empty list and a null field both
		// marshal to no externalConnections element.
		if (externalConnections == null) {
			externalConnections = new ArrayList<ExternalConnectionsType>();
		}
		return this.externalConnections;
	}

}
