/*
 * Comparator for discipline places. The constructor reads the WKA type configuration once into
 * typeOrder, and compare only looks up those stored ranks. Configuration changes made after
 * construction are therefore not seen by an existing instance.
 */
package de.daltalix.webclient.rest.services.helper;

import de.daltalix.daltalix.junior.DisciplinePlaceLightType;
import de.daltalix.webclient.config.ConfigProvider;
import de.daltalix.webclient.config.classes.WKATypesConfig.WKATypeConfig;

import java.math.BigInteger;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Orders discipline places by their WKA type in configuration order (types missing from the
 * configuration first), then by index within the type (places without index last), then by name.
 */
public class DisciplinePlaceSorter implements Comparator<DisciplinePlaceLightType> {

    private final Map<String, Integer> typeOrder = new HashMap<>();

    public DisciplinePlaceSorter() {
        int index = 0;
        for (WKATypeConfig wkaType : ConfigProvider.getWKATypesConfig().getWkaTypes()) {
            // putIfAbsent keeps the first position of a type id that is listed twice, but index
            // still advances, so later ranks skip a number. Example: ids A, A, B give A=0 and B=2.
            typeOrder.putIfAbsent(wkaType.getId(), index++);
        }
    }

    @Override
    public int compare(DisciplinePlaceLightType place1, DisciplinePlaceLightType place2) {
        // Unknown type ids get -1, below every configured rank (0 and up). This places them first
        // and makes them tie with each other.
        int comp = Integer.compare(typeOrder.getOrDefault(place1.getTypeId(), -1), typeOrder.getOrDefault(place2.getTypeId(), -1));
        if (comp == 0) {
            BigInteger index1 = place1.getIndexInType();
            BigInteger index2 = place2.getIndexInType();
            if (index1 == null) {
                comp = index2 == null ? 0 : 1;
            } else if (index2 == null) {
                comp = -1;
            } else {
                comp = index1.compareTo(index2);
            }
        }
        if (comp == 0) {
            // Uses plain String.compareTo, so names compare by UTF-16 code unit rather than with
            // the German collator used for athletes and teams.
            comp = place1.getName().compareTo(place2.getName());
        }
        return comp;
    }
}
