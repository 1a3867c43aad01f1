/*
 * Binds an XML list of template parameters: unmarshalling fills the list with zero or more
 * ParametersType entries in document order, and code reads or changes them through getParameters.
 */
package de.daltalix.webclient.templates;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * The parameters a template declares.
 * 
 * <p>
 * Java-Klasse für ParameterListType complex type.
 * 
 * <pre>
 * &lt;complexType name="ParameterListType">
 *   &lt;sequence>
 *     &lt;element name="parameters" type="ParametersType" minOccurs="0" maxOccurs="unbounded"/>
 *   &lt;/sequence>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ParameterListType", propOrder = { "parameters" })
public class ParameterListType {

	// There is no setter, so callers change the parameters by adding to, removing from or clearing
	// the list that getParameters returns; an empty list and a missing element both end up as an
	// empty list there.
	protected List<ParametersType> parameters;

	/**
	 * Gets the value of the parameters property. The live list is returned, created on first
	 * access.
	 * 
	 */
	public List<ParametersType> getParameters() {
		if (parameters == null) {
			parameters = new ArrayList<ParametersType>();
		}
		return this.parameters;
	}

}
