/*
 * Models a contact person in the portal JSON. First and last name are required and pass through
 * the Jackson constructor. Email and mobile phone are optional and are set by their setters
 * afterwards, so they may stay null. equals, hashCode and toString cover all four fields.
 */
package de.daltalix.webclient.rest.portal.generated.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

/**
 * Kontaktperson
 */
@ApiModel(description = "Kontaktperson")
@JsonTypeName("Person")

public class Person {

  private String vorname;

  private String nachname;

  private String email;

  /**
   * Also optional; it is kept as text, so formatting such as a leading plus or spaces stays as
   * sent.
   */
  private String mobiltelefon;

  /**
   * Constructor with only required parameters
   */
  @JsonCreator
  public Person(@JsonProperty(required = true, value = "vorname") String vorname, @JsonProperty(required = true, value = "nachname") String nachname) {
    // email and mobiltelefon are not set here and start as null.
    this.vorname = vorname;
    this.nachname = nachname;
  }

  /**
   * Get vorname
   * @return vorname
   */
  @ApiModelProperty(required = true, value = "")
  @JsonProperty(required = true, value = "vorname")
  @NotNull
  public String getVorname() {
    // The @NotNull mark is checked only where bean validation runs; null can still be stored
    // through the constructor or the setter.
    return vorname;
  }

  @JsonProperty(required = true, value = "vorname")
  public void setVorname(String vorname) {
    this.vorname = vorname;
  }

  /**
   * Get nachname
   * @return nachname
   */
  @ApiModelProperty(required = true, value = "")
  @JsonProperty(required = true, value = "nachname")
  @NotNull
  public String getNachname() {
    return nachname;
  }

  @JsonProperty(required = true, value = "nachname")
  public void setNachname(String nachname) {
    this.nachname = nachname;
  }

  /**
   * Get email
   * @return email
   */
  @ApiModelProperty(value = "")
  @JsonProperty(value = "email")
  public String getEmail() {
    return email;
  }

  @JsonProperty(value = "email")
  public void setEmail(String email) {
    this.email = email;
  }

  /**
   * Get mobiltelefon
   * @return mobiltelefon
   */
  @ApiModelProperty(value = "")
  @JsonProperty(value = "mobiltelefon")
  public String getMobiltelefon() {
    return mobiltelefon;
  }

  @JsonProperty(value = "mobiltelefon")
  public void setMobiltelefon(String mobiltelefon) {
    this.mobiltelefon = mobiltelefon;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Person person = (Person) o;
    // All four fields must match, so two entries with the same name but different contact data are
    // not equal.
    return Objects.equals(this.vorname, person.vorname) &&
        Objects.equals(this.nachname, person.nachname) &&
        Objects.equals(this.email, person.email) &&
        Objects.equals(this.mobiltelefon, person.mobiltelefon);
  }

  @Override
  public int hashCode() {
    // Uses the same four fields as equals; null fields are allowed.
    return Objects.hash(vorname, nachname, email, mobiltelefon);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Person {\n");
    
    sb.append("    vorname: ").append(toIndentedString(vorname)).append("\n");
    sb.append("    nachname: ").append(toIndentedString(nachname)).append("\n");
    // toString shows the contact data in full, so a logged instance shows email and phone.
    sb.append("    email: ").append(toIndentedString(email)).append("\n");
    sb.append("    mobiltelefon: ").append(toIndentedString(mobiltelefon)).append("\n");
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
    // Example: a value "a\nb" is printed as "a\n    b", so it stays under its label.
    return o.toString().replace("\n", "\n    ");
  }
}
