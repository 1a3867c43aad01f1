/*
 * JAXB binding for the list of input nodes. The Java field name differs from the element name, so
 * @XmlElement carries the XML spelling.
 */
package de.daltalix.webclient.templates;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * The input nodes of a result template.
 * 
 * <p>
 * Java-Klasse für AggregatorsType complex type.
 * 
 * <pre>
 * &lt;complexType name="AggregatorsType">
 *   &lt;sequence>
 *     &lt;element name="ExportAggregatorTreeNodeType" type="ConnectionsType" maxOccurs="unbounded"/>
 *   &lt;/sequence>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AggregatorsType", propOrder = { "exportAggregatorTreeNodeType" })
public class AggregatorsType {

	// The element name starts with a capital letter, unlike the field. Without this annotation,
	// JAXB would expect exportAggregatorTreeNodeType elements and leave the list empty.
	@XmlElement(name = "ExportAggregatorTreeNodeType")
	protected List<ConnectionsType> exportAggregatorTreeNodeType;

	/**
	 * Gets the value of the exportAggregatorTreeNodeType property. The live list is returned, created on first
	 * access.
	 * 
	 */
	public List<ConnectionsType> getExportAggregatorTreeNodeType() {
		// There is no setter, so the list is changed only through the instance returned here.
		if (exportAggregatorTreeNodeType == null) {
			exportAggregatorTreeNodeType = new ArrayList<ConnectionsType>();
		}
		return this.exportAggregatorTreeNodeType;
	}

}
