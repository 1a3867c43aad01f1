package de.daltalix.webclient.rest.portal.generated.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModelProperty;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@JsonTypeName("DisziplinStart")

public class DisziplinStart {

  private Long disziplinId;

  /**
   * Bean validation descends into every Starter in the list.
   */
  @Valid
  private List<@Valid Starter> starter;

  /**
   * Default constructor
   */
  public DisziplinStart() {
    super();
  }

  /**
   * Constructor with only required parameters
   */
  @JsonCreator
  public DisziplinStart(@JsonProperty(required = true, value = "disziplinId") Long disziplinId, @JsonProperty(required = true, value = "starter") List<@Valid Starter> starter) {
    // The list is stored without a copy. Since relay numbering follows list position, the caller's
    // later changes to it renumber the relays.
    this.disziplinId = disziplinId;
    this.starter = starter;
  }

  public DisziplinStart disziplinId(Long disziplinId) {
    this.disziplinId = disziplinId;
    return this;
  }

  /**
   * keine negativen erlaubt
   * @return disziplinId
   */
  @ApiModelProperty(required = true, value = "keine negativen erlaubt")
  @JsonProperty(required = true, value = "disziplinId")
  @NotNull
  public Long getDisziplinId() {
    return disziplinId;
  }

  @JsonProperty(required = true, value = "disziplinId")
  public void setDisziplinId(Long disziplinId) {
    this.disziplinId = disziplinId;
  }

  public DisziplinStart starter(List<@Valid Starter> starter) {
    this.starter = starter;
    return this;
  }

  /**
   * Liste von Startern. Diese können z.B. einzelne Teilnehmer oder auch Staffeln sein. Für Staffeln ist die Reihenfolge in der Liste ausschlaggebend zur späteren Unterscheidung zwischen \"Staffel 1\", \"Staffel 2\", \"Staffel 3\", etc.. Beispiel 4x100m (hier treten mehrere Staffeln gegeneinander an, jede Staffel hat 4 Teilnehmer): Jeder Starter entspricht einer Staffel der Mannschaft. Beispiel 100m (Einzellauf, bei dem einzelnen Personen gegeneinander antreten): Hier enthält jeder Starter genau einen Teilnehmer aus der Mannschaft.
   * @return starter
   */
  @ApiModelProperty(required = true, value = "Liste von Startern. Diese können z.B. einzelne Teilnehmer oder auch Staffeln sein. Für Staffeln ist die Reihenfolge in der Liste ausschlaggebend zur späteren Unterscheidung zwischen \"Staffel 1\", \"Staffel 2\", \"Staffel 3\", etc.. Beispiel 4x100m (hier treten mehrere Staffeln gegeneinander an, jede Staffel hat 4 Teilnehmer): Jeder Starter entspricht einer Staffel der Mannschaft. Beispiel 100m (Einzellauf, bei dem einzelnen Personen gegeneinander antreten): Hier enthält jeder Starter genau einen Teilnehmer aus der Mannschaft.")
  @JsonProperty(required = true, value = "starter")
  @NotNull @Valid
  public List<@Valid Starter> getStarter() {
    return starter;
  }

  @JsonProperty(required = true, value = "starter")
  public void setStarter(List<@Valid Starter> starter) {
    this.starter = starter;
  }

  /**
   * Appends at the end, so the new starter gets the next relay number. Creates the list first if
   * it is null.
   */
  public DisziplinStart addStarterItem(Starter starterItem) {
    if (this.starter == null) {
      this.starter = new ArrayList<>();
    }

    this.starter.add(starterItem);
    return this;
  }

  /**
   * Removing shifts later starters forward. For example, removing the second of three relays makes
   * the former third relay "Staffel 2". A null item or list is ignored.
   */
  public DisziplinStart removeStarterItem(Starter starterItem) {
    if (starterItem != null && this.starter != null) {
      this.starter.remove(starterItem);
    }

    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DisziplinStart disziplinStart = (DisziplinStart) o;
    // Order-sensitive list comparison, in line with relay numbering by position.
    return Objects.equals(disziplinId, disziplinStart.disziplinId) &&
        Objects.equals(starter, disziplinStart.starter);
  }

  @Override
  public int hashCode() {
    // Covers the mutable list. Changing the starters after hashing breaks lookups in hash-based
    // collections.
    return Objects.hash(disziplinId, starter);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DisziplinStart {\n");
    
    sb.append("    disziplinId: ").append(toIndentedString(disziplinId)).append("\n");
    sb.append("    starter: ").append(toIndentedString(starter)).append("\n");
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
    return o.toString().replace("\n", "\n    ");
  }
}
