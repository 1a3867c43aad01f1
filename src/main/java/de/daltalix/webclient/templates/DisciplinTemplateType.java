/*
 * JAXB root binding for disciplinTemplate documents. @XmlRootElement lets an unmarshaller return
 * this type directly for the top-level element, and the empty @XmlType name marks the anonymous
 * complex type. The fields bind the child elements in propOrder. outputConnections is a single
 * ConnectionsType here, and the whole node tree hangs from it.
 */
package de.daltalix.webclient.templates;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Discipline template (.adt): the settings of a discipline and the evaluation tree behind it. The
 * output connection's ID stands for the discipline itself.
 * 
 * <p>
 * Java-Klasse für anonymous complex type.
 * 
 * <pre>
 * &lt;element name="disciplinTemplate">
 *   &lt;complexType>
 *     &lt;sequence>
 *       &lt;element name="disciplinInfo" type="DisciplinInfoType"/>
 *       &lt;element name="resultType" type="ResultTypeType"/>
 *       &lt;element name="resultFormat" type="ResultFormatType"/>
 *       &lt;element name="heightList" type="xs:string" minOccurs="0"/>
 *       &lt;element name="printAttempts" type="xs:int" minOccurs="0"/>
 *       &lt;element name="globalParameters" type="ParameterListType"/>
 *       &lt;element name="outputConnections" type="ConnectionsType"/>
 *     &lt;/sequence>
 *   &lt;/complexType>
 * &lt;/element>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "disciplinInfo", "resultType", "resultFormat", "heightList", "printAttempts", "globalParameters", "outputConnections" })
@XmlRootElement(name = "disciplinTemplate")
public class DisciplinTemplateType {

	protected DisciplinInfoType disciplinInfo;
	protected ResultTypeType resultType;
	protected ResultFormatType resultFormat;
	// Optional and null when the template has no heightList element. It is stored as one string
	// and is not interpreted in this class.
	protected String heightList;
	// Boxed, so an absent element (null) is distinct from an explicit 0.
	protected Integer printAttempts;
	// The global parameter list whose entries node parameters in the tree may name. The schema
	// requires it, but the field is null until it is set or unmarshalled.
	protected ParameterListType globalParameters;
	// A single node, not a list as in ConnectionsType. It is the root, and its own
	// outputConnections hold the rest of the tree.
	protected ConnectionsType outputConnections;

	/**
	 * Ruft den Wert der disciplinInfo-Eigenschaft ab.
	 * 
	 */
	public DisciplinInfoType getDisciplinInfo() {
		return disciplinInfo;
	}

	/**
	 * Legt den Wert der disciplinInfo-Eigenschaft fest.
	 * 
	 */
	public void setDisciplinInfo(DisciplinInfoType value) {
		this.disciplinInfo = value;
	}

	/**
	 * Ruft den Wert der resultType-Eigenschaft ab.
	 * 
	 */
	public ResultTypeType getResultType() {
		return resultType;
	}

	/**
	 * Legt den Wert der resultType-Eigenschaft fest.
	 * 
	 */
	public void setResultType(ResultTypeType value) {
		this.resultType = value;
	}

	/**
	 * Ruft den Wert der resultFormat-Eigenschaft ab.
	 * 
	 */
	public ResultFormatType getResultFormat() {
		return resultFormat;
	}

	/**
	 * Legt den Wert der resultFormat-Eigenschaft fest.
	 * 
	 */
	public void setResultFormat(ResultFormatType value) {
		this.resultFormat = value;
	}

	/**
	 * Ruft den Wert der heightList-Eigenschaft ab.
	 * 
	 */
	public String getHeightList() {
		// May return null, since the element is optional.
		return heightList;
	}

	/**
	 * Legt den Wert der heightList-Eigenschaft fest.
	 * 
	 */
	public void setHeightList(String value) {
		this.heightList = value;
	}

	/**
	 * Ruft den Wert der printAttempts-Eigenschaft ab.
	 * 
	 */
	public Integer getPrintAttempts() {
		// May return null, since the element is optional.
		return printAttempts;
	}

	/**
	 * Legt den Wert der printAttempts-Eigenschaft fest.
	 * 
	 */
	public void setPrintAttempts(Integer value) {
		this.printAttempts = value;
	}

	/**
	 * Ruft den Wert der globalParameters-Eigenschaft ab.
	 * 
	 */
	public ParameterListType getGlobalParameters() {
		return globalParameters;
	}

	/**
	 * Legt den Wert der globalParameters-Eigenschaft fest.
	 * 
	 */
	public void setGlobalParameters(ParameterListType value) {
		this.globalParameters = value;
	}

	/**
	 * Ruft den Wert der outputConnections-Eigenschaft ab.
	 * 
	 */
	public ConnectionsType getOutputConnections() {
		// Returns the root node itself. Walking the tree starts here and continues through
		// getOutputConnections.
		return outputConnections;
	}

	/**
	 * Legt den Wert der outputConnections-Eigenschaft fest.
	 * 
	 */
	public void setOutputConnections(ConnectionsType value) {
		this.outputConnections = value;
	}

}
