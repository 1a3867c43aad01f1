/*
 * Generic container for the disciplines of one age class and their header data (team count, mode
 * and both print states). The entries are usually built as AgeClassDisciplines of Discipline and
 * then turned into lighter or settings views through the static to… factories. Each factory goes
 * through convert, which copies the header and maps every discipline with a converter function.
 * isMissingResults works on any element type through LightDiscipline.hasMissingResults.
 */
package de.daltalix.webclient.rest.services.classes;

import de.daltalix.daltalix.junior.AgeClassType;
import de.daltalix.webclient.rest.portal.generated.model.Wettkampf;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * The disciplines of one age class together with the age class, its team count, its competition
 * mode and the print states of its team result list and its certificates. The age class is null
 * for the aggregated and grouped entries.
 */
public class AgeClassDisciplines<T extends LightDiscipline> {
    /**
     * Null for aggregated and grouped entries, so code that reads it has to handle null.
     */
    private AgeClassType ageClass;
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private int noOfTeams;
    private Wettkampf.WettkampfModusEnum mode;
    private PrintState printState;
    private PrintState certPrintState;
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private List<T> disciplines = new ArrayList<>();

    public AgeClassType getAgeClass() {
        return ageClass;
    }

    public void setAgeClass(AgeClassType ageClass) {
        this.ageClass = ageClass;
    }

    public int getNoOfTeams() {
        return noOfTeams;
    }

    public void setNoOfTeams(int noOfTeams) {
        this.noOfTeams = noOfTeams;
    }

    public Wettkampf.WettkampfModusEnum getMode() {
        return mode;
    }

    public void setMode(Wettkampf.WettkampfModusEnum mode) {
        this.mode = mode;
    }

    public PrintState getPrintState() {
        return printState;
    }

    public void setPrintState(PrintState printState) {
        this.printState = printState;
    }

    public PrintState getCertPrintState() {
        return certPrintState;
    }

    public void setCertPrintState(PrintState certPrintState) {
        this.certPrintState = certPrintState;
    }

    public List<T> getDisciplines() {
        return disciplines;
    }

    /**
     * True as soon as one discipline has missing results.
     */
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    public boolean isMissingResults() {
        // An empty list gives false, and the loop stops at the first discipline that reports
        // missing results.
        for (T disc : disciplines) {
            if (disc.hasMissingResults()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies without the schedule item, so the light view carries no schedule data.
     */
    public static AgeClassDisciplines<LightDiscipline> toLightDisciplines(AgeClassDisciplines<Discipline> source) {
        return convert(source, LightDiscipline::new);
    }

    public static AgeClassDisciplines<DisciplineSettings> toDisciplineSettings(AgeClassDisciplines<Discipline> source) {
        // Each DisciplineSettings gets the source's age class, which is null for an aggregated
        // source.
        return convert(source, d -> new DisciplineSettings(d, source.getAgeClass()));
    }

    public static AgeClassDisciplines<DisciplineParticipantsSettings> toDisciplineParticipantsSettings(AgeClassDisciplines<Discipline> source) {
        // Built the same way as the settings view; each element also gets the source's age class.
        return convert(source, d -> new DisciplineParticipantsSettings(d, source.getAgeClass()));
    }

    /**
     * Copies the age class data and converts every discipline, keeping their order.
     */
    private static <S extends LightDiscipline, R extends LightDiscipline> AgeClassDisciplines<R> convert(AgeClassDisciplines<S> source, Function<S, R> converter) {
        AgeClassDisciplines<R> result = new AgeClassDisciplines<>();
        // The header fields are copied by reference, so the new entry shares the same age class
        // and print state objects as the source.
        result.ageClass = source.ageClass;
        result.noOfTeams = source.noOfTeams;
        result.mode = source.mode;
        result.printState = source.printState;
        result.certPrintState = source.certPrintState;
        // The result's list is its own new ArrayList, so adding to it never changes the source;
        // each element is whatever the converter returns for the matching source element.
        for (S disc : source.disciplines) {
            result.disciplines.add(converter.apply(disc));
        }
        return result;
    }
}
