/*
 * Config holder with getters only for discipline types and competition classes; a discipline
 * records wind when it matches both lists.
 */
package de.daltalix.webclient.config.classes;

import java.util.List;

/**
 * Which disciplines record the wind: those of the listed discipline types in the listed
 * competition classes. A missing class list stands for every class.
 */
public class WindDisciplinesConfig {
    private List<String> disziplinTypen;
    private List<String> wettkampfklassen;

    public List<String> getDisziplinTypen() {
        return disziplinTypen;
    }

    public List<String> getWettkampfklassen() {
        return wettkampfklassen;
    }
}
