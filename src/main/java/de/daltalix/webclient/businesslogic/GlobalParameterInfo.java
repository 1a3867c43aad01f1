/*
 * Pairs a global parameter value, kept as text, with the id of the special parameter it belongs
 * to; the one-argument constructor leaves that id null.
 */
package de.daltalix.webclient.businesslogic;

public class GlobalParameterInfo {

    private String value;
    private String specialParameterId;

    public GlobalParameterInfo(String value) {
        this.value = value;
        this.specialParameterId = null;
    }

    public GlobalParameterInfo(String value, String specialParameterId) {
        this.value = value;
        this.specialParameterId = specialParameterId;
    }


    public String getValue() {
        return value;
    }

    public String getSpecialParameterId() {
        return specialParameterId;
    }

}
