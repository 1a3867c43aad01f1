package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Information about the connection of a particular discipline to a discipline type. It defines the number of heats which contains all starters of the
 * discipline, assigned for this place. Thus it is defined, how many starters participate in one heat.
 * 
 * <p>
 * Java-Klasse für PlaceOfDisciplineType complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="PlaceOfDisciplineType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="discipline" type="DisciplineType"/>
 *         &lt;element name="place" type="DisciplinePlaceLightType"/>
 *         &lt;element name="ageClassName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ageClassAllRegMode" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="ageClassReadOnlySchedule" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="assignedHeats" type="{http://www.w3.org/2001/XMLSchema}positiveInteger" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PlaceOfDisciplineType", propOrder = { "id", "discipline", "place", "ageClassName", "ageClassAllRegMode", "ageClassReadOnlySchedule",
		"assignedHeats" })
public class PlaceOfDisciplineType {

	// As a primitive, id reads as 0 when the element is absent and is always written.
	protected int id;
	// Discipline and place are required in the schema but may be null here if the input lacked
	// them.
	@XmlElement(required = true)
	protected DisciplineType discipline;
	@XmlElement(required = true)
	protected DisciplinePlaceLightType place;
	// The three age class fields are optional, and each is omitted on output while null.
	protected String ageClassName;
	// This Boolean has three states: null when the element was absent, otherwise true or false.
	// Unboxing a null value, as in an if condition, throws NullPointerException.
	protected Boolean ageClassAllRegMode;
	protected Boolean ageClassReadOnlySchedule;
	// Each entry is schema-typed positiveInteger (1 or more), but the list accepts any BigInteger,
	// including null. Duplicates are not removed, and list order follows the element order in the
	// XML.
	@XmlSchemaType(name = "positiveInteger")
	protected List<BigInteger> assignedHeats;

	/**
	 * Ruft den Wert der id-Eigenschaft ab.
	 * 
	 */
	public int getId() {
		return id;
	}

	/**
	 * Legt den Wert der id-Eigenschaft fest.
	 * 
	 */
	public void setId(int value) {
		this.id = value;
	}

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
	 * Ruft den Wert der place-Eigenschaft ab.
	 * 
	 * @return possible object is {@link DisciplinePlaceLightType }
	 * 
	 */
	public DisciplinePlaceLightType getPlace() {
		return place;
	}

	/**
	 * Legt den Wert der place-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link DisciplinePlaceLightType }
	 * 
	 */
	public void setPlace(DisciplinePlaceLightType value) {
		this.place = value;
	}

	/**
	 * Ruft den Wert der ageClassName-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getAgeClassName() {
		return ageClassName;
	}

	/**
	 * Legt den Wert der ageClassName-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setAgeClassName(String value) {
		this.ageClassName = value;
	}

	/**
	 * Ruft den Wert der ageClassAllRegMode-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isAgeClassAllRegMode() {
		return ageClassAllRegMode;
	}

	/**
	 * Legt den Wert der ageClassAllRegMode-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setAgeClassAllRegMode(Boolean value) {
		this.ageClassAllRegMode = value;
	}

	/**
	 * Ruft den Wert der ageClassReadOnlySchedule-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isAgeClassReadOnlySchedule() {
		return ageClassReadOnlySchedule;
	}

	/**
	 * Legt den Wert der ageClassReadOnlySchedule-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setAgeClassReadOnlySchedule(Boolean value) {
		this.ageClassReadOnlySchedule = value;
	}

	/**
	 * Gets the value of the assignedHeats property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the assignedHeats property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getAssignedHeats().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link BigInteger }
	 * 
	 * 
	 */
	public List<BigInteger> getAssignedHeats() {
		// The list is created lazily so this getter never returns null. An empty list marshals to
		// no assignedHeats elements, exactly like an unset field.
		if (assignedHeats == null) {
			assignedHeats = new ArrayList<BigInteger>();
		}
		return this.assignedHeats;
	}

}
