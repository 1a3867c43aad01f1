package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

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
 *         &lt;element name="progressIncrement" type="{http://www.w3.org/2001/XMLSchema}double"/>
 *         &lt;element name="overallWorksteps" type="{http://www.w3.org/2001/XMLSchema}double"/>
 *         &lt;element name="progressStateMessages" type="progressStateMessagesType" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="messageParameters" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "progressIncrement", "overallWorksteps", "progressStateMessages", "messageParameters" })
@XmlRootElement(name = "updateProgressInformation")
public class UpdateProgressInformation {

	// Both numbers are required in the schema, but as boxed Double they stay null when absent and
	// are omitted on marshalling. Readers must check for null before unboxing. Being doubles, they
	// accept fractional values such as 0.5.
	protected Double progressIncrement;
	protected Double overallWorksteps;
	// JAXB fills both lists directly through the fields, while callers reach them only through the
	// lazy getters below. Entries keep the order of the elements in the XML.
	protected List<ProgressStateMessagesType> progressStateMessages;
	protected List<String> messageParameters;

	/**
	 * Ruft den Wert der progressIncrement-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Double }
	 * 
	 */
	public Double getProgressIncrement() {
		return progressIncrement;
	}

	/**
	 * Legt den Wert der progressIncrement-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link Double }
	 * 
	 */
	public void setProgressIncrement(Double value) {
		this.progressIncrement = value;
	}

	/**
	 * Ruft den Wert der overallWorksteps-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Double }
	 * 
	 */
	public Double getOverallWorksteps() {
		return overallWorksteps;
	}

	/**
	 * Legt den Wert der overallWorksteps-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link Double }
	 * 
	 */
	public void setOverallWorksteps(Double value) {
		this.overallWorksteps = value;
	}

	/**
	 * Gets the value of the progressStateMessages property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the progressStateMessages property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getProgressStateMessages().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link ProgressStateMessagesType }
	 * 
	 * 
	 */
	public List<ProgressStateMessagesType> getProgressStateMessages() {
		// The list is created on first access so callers never see null. An empty list produces no
		// progressStateMessages elements.
		if (progressStateMessages == null) {
			progressStateMessages = new ArrayList<ProgressStateMessagesType>();
		}
		return this.progressStateMessages;
	}

	/**
	 * Gets the value of the messageParameters property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the messageParameters property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getMessageParameters().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link String }
	 * 
	 * 
	 */
	public List<String> getMessageParameters() {
		// This uses the same lazy creation as above. Strings stay in the order they were added and
		// are written in that order.
		if (messageParameters == null) {
			messageParameters = new ArrayList<String>();
		}
		return this.messageParameters;
	}

}
