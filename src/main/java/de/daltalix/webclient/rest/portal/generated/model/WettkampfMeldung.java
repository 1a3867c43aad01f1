/*
 * Holds every team registration for one competition as a Jackson-mapped, Swagger-documented model
 * with a competition id and a team list. It can be built by Jackson through the annotated
 * constructor, or by the no-argument constructor followed by setters or the chainable methods.
 * Both properties are marked required and non-null, and equals, hashCode and toString all use both
 * fields.
 */
package de.daltalix.webclient.rest.portal.generated.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.Objects;

@ApiModel(description = "Alle Mannschaftsmeldungen zu einem Wettkampf")
@JsonTypeName("WettkampfMeldung")
public class WettkampfMeldung {
	/**
	 * The getter documents that negative ids are not allowed, and bean validation on the getter
	 * requires a non-null value.
	 */
	private Long wettkampfId;

	private Mannschaftsliste mannschaften;

	public WettkampfMeldung() {
	}

	/**
	 * Jackson uses this constructor to read JSON, and since both properties are required, a body
	 * that lacks either key fails to deserialize instead of leaving a field null.
	 */
	@JsonCreator
	public WettkampfMeldung(@JsonProperty(required = true, value = "wettkampfId") Long wettkampfId,
			@JsonProperty(required = true, value = "mannschaften") Mannschaftsliste mannschaften) {
		this.wettkampfId = wettkampfId;
		this.mannschaften = mannschaften;
	}

	/**
	 * Sets the id and returns this so calls can be chained, e.g. new
	 * WettkampfMeldung().wettkampfId(5L).mannschaften(liste).
	 */
	public WettkampfMeldung wettkampfId(Long wettkampfId) {
		this.wettkampfId = wettkampfId;
		return this;
	}

	/**
	 * id Wettkampf keine negativen erlaubt
	 */
	@ApiModelProperty(required = true, value = "keine negativen erlaubt")
	@JsonProperty(required = true, value = "wettkampfId")
	@NotNull

	public Long getWettkampfId() {
		return wettkampfId;
	}

	@JsonProperty(required = true, value = "wettkampfId")
	public void setWettkampfId(Long wettkampfId) {
		this.wettkampfId = wettkampfId;
	}

	public WettkampfMeldung mannschaften(Mannschaftsliste mannschaften) {
		this.mannschaften = mannschaften;
		return this;
	}

	/**
	 * Get mannschaften
	 *
	 * @return mannschaften
	 */
	@ApiModelProperty(required = true, value = "")
	@JsonProperty(required = true, value = "mannschaften")
	@NotNull

	@Valid

	public Mannschaftsliste getMannschaften() {
		// Because the getter also carries @Valid, validation checks the constraints inside the
		// returned team list and not only that the list is non-null.
		return mannschaften;
	}

	@JsonProperty(required = true, value = "mannschaften")
	public void setMannschaften(Mannschaftsliste mannschaften) {
		this.mannschaften = mannschaften;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Comparing getClass() means an instance of a subclass never equals a WettkampfMeldung,
		// even when both fields match.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		WettkampfMeldung wettkampfMeldung = (WettkampfMeldung) o;
		return Objects.equals(this.wettkampfId, wettkampfMeldung.wettkampfId) &&
				Objects.equals(this.mannschaften, wettkampfMeldung.mannschaften);
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, so equal objects get equal hash codes.
		return Objects.hash(wettkampfId, mannschaften);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class WettkampfMeldung {\n");

		sb.append("    wettkampfId: ").append(toIndentedString(wettkampfId)).append("\n");
		sb.append("    mannschaften: ").append(toIndentedString(mannschaften)).append("\n");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Convert the given object to string with each line indented by 4 spaces
	 * (except the first line).
	 */
	private String toIndentedString(Object o) {
		if (o == null) {
			return "null";
		}
		// Indents every nested line after the first, e.g. "a\nb" becomes "a\n    b", so a nested
		// toString lines up under its property label.
		return o.toString().replace("\n", "\n    ");
	}
}
