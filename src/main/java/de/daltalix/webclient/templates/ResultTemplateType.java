/*
 * Root XML binding of a result template document: the element resultTemplate, holding the input
 * tree and the global parameter list. Unmarshalling such a document yields one of these objects,
 * and marshalling writes inputs before globalParameters, in the order propOrder gives.
 */
package de.daltalix.webclient.templates;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Result template (.art): an evaluation tree whose input nodes take the providers whose ref label
 * equals the node's name.
 * 
 * <p>
 * Java-Klasse für anonymous complex type.
 * 
 * <pre>
 * &lt;element name="resultTemplate">
 *   &lt;complexType>
 *     &lt;sequence>
 *       &lt;element name="inputs" type="InputsType"/>
 *       &lt;element name="globalParameters" type="ParameterListType"/>
 *     &lt;/sequence>
 *   &lt;/complexType>
 * &lt;/element>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "inputs", "globalParameters" })
@XmlRootElement(name = "resultTemplate")
public class ResultTemplateType {

	// The template's input nodes; null until set or read from the document.
	protected InputsType inputs;
	// The template-wide parameters. Unlike the list inside ParameterListType, this reference is
	// not created on demand, so it stays null when the document lacks the element and callers must
	// check it.
	protected ParameterListType globalParameters;

	/**
	 * Ruft den Wert der inputs-Eigenschaft ab.
	 * 
	 */
	public InputsType getInputs() {
		return inputs;
	}

	/**
	 * Legt den Wert der inputs-Eigenschaft fest.
	 * 
	 */
	public void setInputs(InputsType value) {
		this.inputs = value;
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

}
