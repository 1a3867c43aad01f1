/*
 * Persistent aggregator instance that turns the result tables of its inputs into one result table,
 * using a template looked up from its template id. Inputs are kept in two ordered lists,
 * disciplines and other aggregators, and are read together through getInputs. Each change to them
 * clears the cached input format here and, recursively, in every aggregator that uses this one as
 * an input. Computing the result delegates to the template, which receives this instance. Helpers
 * walk the input tree to find the age classes mixed below an aggregator and merge such findings.
 */
package de.daltalix.junior.persistence;

import de.daltalix.daltalix.junior.ResultAggregatorInstanceType;
import de.daltalix.exceptions.ApjRuntimeException;
import de.daltalix.junior.businessobjects.AggregatorInterface;
import de.daltalix.junior.businessobjects.ResultProvider;
import de.daltalix.junior.businessobjects.ResultTable;
import de.daltalix.junior.businessobjects.ResultTableRow;
import de.daltalix.junior.businessobjects.ResultUnit;
import de.daltalix.junior.exceptions.AggregatorTemplateNotFoundException;
import de.daltalix.junior.exceptions.InvalidInputTableException;
import de.daltalix.junior.exceptions.InvalidParamsException;
import de.daltalix.junior.persistence.core.PersistenceException;
import de.daltalix.junior.persistence.core.PersistenceProviderImpl;
import de.daltalix.junior.persistence.cup.Cup;
import de.daltalix.junior.persistence.jaxb.IDAdapter;
import de.daltalix.junior.resultaggregators.AbstractResultAggregator;

import jakarta.persistence.CollectionTable;
import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OrderColumn;
import jakarta.persistence.Transient;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlID;
import jakarta.xml.bind.annotation.XmlIDREF;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.config.CacheIsolationType;

/**
 * An instance of an aggregator template: it evaluates the result tables of its inputs
 * (disciplines and other aggregators) with its own parameters. It belongs to a competition, or to
 * a cup when it combines the results of several competitions.
 */
@Entity(name = "ResultAggregator")
@Cache(isolation = CacheIsolationType.ISOLATED)
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class ResultAggregator implements ResultProvider {

    /**
     * The disciplines of one age class among those below an aggregator.
     */
    public static class AgeClassDisciplines implements Comparable<AgeClassDisciplines> {

        private final AgeClass ageClass;
        /**
         * A TreeSet, so disciplines come out in their natural order, and one that compares equal
         * to another is kept only once.
         */
        private final Set<Disciplin> disciplines = new TreeSet<>();

        public AgeClassDisciplines(AgeClass ageClass) {
            this.ageClass = ageClass;
        }

        public AgeClass getAgeClass() {
            return ageClass;
        }

        public Set<Disciplin> getDisciplines() {
            return disciplines;
        }

        /**
         * By age class name, then id.
         */
        @Override
        public int compareTo(AgeClassDisciplines other) {
            // Example: two age classes both named "U12", with ids 7 and 9, compare by id, so 7
            // comes first; different names never reach the id.
            int comp = ageClass.getName().compareTo(other.ageClass.getName());
            if (comp == 0) {
                comp = Long.compare(ageClass.getId().getValue(), other.ageClass.getId().getValue());
            }
            return comp;
        }
    }

    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @XmlAttribute
    @XmlID
    @XmlJavaTypeAdapter(IDAdapter.class)
    private Long id = 0L;

    @XmlIDREF
    @ManyToOne
    @JoinColumn(name = "COMP_ID")
    private Competition competition;

    @XmlIDREF
    @ManyToOne
    @JoinColumn(name = "CUP_ID")
    private Cup cup;

    /**
     * Only the template's id value is stored; the template object is looked up again from it each
     * time it is needed.
     */
    @Column(name = "TEMPLATE_ID")
    private Long templateId;

    /**
     * Ordered by PARAM_INDEX, so each parameter keeps its position; padding from setParameter can
     * leave null entries.
     */
    @ElementCollection
    @CollectionTable(name = "RESAGG_PARAMS")
    @Column(name = "PARAM")
    @OrderColumn(name = "PARAM_INDEX")
    private List<String> parameters = new ArrayList<>();

    /**
     * Disciplines and aggregators go into separate join tables, each with its own order column.
     */
    @XmlIDREF
    @ManyToMany
    @JoinTable(name = "RESAGG_DISC_INPUTS", joinColumns = @JoinColumn(name = "AGG_ID"),
            inverseJoinColumns = @JoinColumn(name = "DISC_ID"))
    @OrderColumn(name = "INPUT_ORDER")
    private List<Disciplin> inputDisciplines = new ArrayList<>();

    @XmlIDREF
    @ManyToMany
    @JoinTable(name = "RESAGG_AGG_INPUTS", joinColumns = @JoinColumn(name = "AGG_ID"),
            inverseJoinColumns = @JoinColumn(name = "INPUT_ID"))
    @OrderColumn(name = "INPUT_ORDER")
    private List<ResultAggregator> inputAggregators = new ArrayList<>();

    /**
     * The format of the input table, computed on first use and dropped when an input changes.
     */
    @Transient
    private transient AggregatorInterface inputTableFormatCache;

    /**
     * Used only by the persistence layer
     */
    protected ResultAggregator() {
    }

    /**
     * A null template id throws a NullPointerException, because its value is read at once. The
     * parameter list is copied, so later changes to the caller's list do not reach this
     * aggregator. Inputs start empty.
     */
    public ResultAggregator(ID templateId, Competition competition, Cup cup, List<String> parameters) {
        this.templateId = templateId.getValue();
        this.competition = competition;
        this.cup = cup;
        this.parameters = new ArrayList<>(parameters);
    }

    @Override
    public ID getId() {
        return new ID(id);
    }

    /**
     * The template's name with the id, as aggregators have no name of their own.
     */
    @Override
    public String getName() {
        try {
            // Example: a template with identifier "Sum" and id 42 gives "Sum (42)"; if the
            // template cannot be found, only "42".
            return getTemplateAggregator().getIdentifier() + " (" + id + ")";
        } catch (AggregatorTemplateNotFoundException e) {
            return String.valueOf(id);
        }
    }

    /**
     * null for a cup aggregator.
     */
    @Override
    public Competition getCompetition() {
        return competition;
    }

    public Cup getCup() {
        return cup;
    }

    public boolean isCupAggregator() {
        // Decided by the cup alone: an aggregator with a cup counts as a cup aggregator even if a
        // competition is set as well.
        return cup != null;
    }

    public AbstractResultAggregator getTemplateAggregator() throws AggregatorTemplateNotFoundException {
        return AbstractResultAggregator.getTemplate(new ID(templateId));
    }

    public String[] getParameters() {
        // Returns a new array, so writing into it changes nothing; setParameter is the way to
        // change a parameter.
        return parameters.toArray(new String[0]);
    }

    public void setParameter(int index, String value) {
        // Pads with nulls up to index. Example: with 2 parameters and index 4, nulls are added at
        // 2, 3 and 4, then position 4 is set, leaving 2 and 3 null. A negative index skips the
        // loop, and set throws an IndexOutOfBoundsException.
        while (parameters.size() <= index) {
            parameters.add(null);
        }
        parameters.set(index, value);
    }

    /**
     * Disciplines first, then aggregators, each in the order they were connected.
     */
    public Set<ResultProvider> getInputs() {
        // Builds a new set on each call, so changing it does not change the inputs; an input
        // listed twice appears only once.
        Set<ResultProvider> result = new LinkedHashSet<>(inputDisciplines);
        result.addAll(inputAggregators);
        return result;
    }

    public void addInput(ResultProvider input) throws PersistenceException {
        // Every input that is not a Disciplin is cast to ResultAggregator, so another
        // ResultProvider type throws a ClassCastException before anything changes. Adding the same
        // input twice puts it into the list twice.
        if (input instanceof Disciplin) {
            inputDisciplines.add((Disciplin) input);
        } else {
            inputAggregators.add((ResultAggregator) input);
        }
        // The new input can change the combined format here and in every aggregator above, so all
        // those caches are dropped.
        invalidateInputTableFormatCacheTree();
    }

    public void removeInput(ResultProvider input) throws PersistenceException {
        // Tried on both lists, since the input may be of either kind. List.remove drops only the
        // first occurrence, and the caches are cleared even if nothing was removed.
        inputDisciplines.remove(input);
        inputAggregators.remove(input);
        invalidateInputTableFormatCacheTree();
    }

    /**
     * The format the inputs deliver together: a team table if any input is one, the most
     * attempts of any input, and unit and result type where all inputs agree (else null).
     */
    public AggregatorInterface getInputTableFormat() throws InvalidParamsException, PersistenceException {
        if (inputTableFormatCache == null) {
            boolean team = false;
            int attempts = 0;
            ResultUnit unit = null;
            Result.ResultType resultType = null;
            // The first input sets unit and result type. Any later input that differs turns them
            // to null, and once null they stay null. Example: inputs with TIME, TIME and DISTANCE
            // give null, while two TIME inputs give TIME. With no inputs, the format is not a team
            // table, has 0 attempts, and has no unit and no type.
            boolean first = true;
            for (ResultProvider input : getInputs()) {
                AggregatorInterface format = input.getOutputFormat();
                team |= format.isTeamInput();
                attempts = Math.max(attempts, format.getAttempts());
                if (first) {
                    unit = format.getUnit();
                    resultType = format.getResultType();
                    first = false;
                } else {
                    unit = Objects.equals(unit, format.getUnit()) ? unit : null;
                    resultType = Objects.equals(resultType, format.getResultType()) ? resultType : null;
                }
            }
            // Kept until invalidateInputTableFormatCacheTree runs. Being transient, it is never
            // stored and is rebuilt after loading.
            inputTableFormatCache = new AggregatorInterface(team, attempts, unit, resultType);
        }
        return inputTableFormatCache;
    }

    /**
     * Drops the cached input format of this aggregator and of all aggregators above it.
     */
    @Override
    public void invalidateInputTableFormatCacheTree() throws PersistenceException {
        inputTableFormatCache = null;
        // Walks upward through the aggregators the persistence provider reports as using this one,
        // because their input format reads this one's output format.
        for (ResultAggregator output : PersistenceProviderImpl.getInstance().getConnectedResAggOutputs(this)) {
            output.invalidateInputTableFormatCacheTree();
        }
    }

    /**
     * The rows of all inputs, one after the other. An aggregator evaluates whole teams: the rows of
     * a team's starters (sub-team index) enter as rows of their team.
     */
    public ResultTable getInputTable() throws InvalidParamsException, PersistenceException {
        List<ResultTableRow> rows = new ArrayList<>();
        int resultsInRows = 0;
        boolean complete = true;
        for (ResultProvider input : getInputs()) {
            ResultTable table;
            try {
                // InvalidInputTableException is not declared by this method, so it is rethrown
                // unchecked, wrapped in ApjRuntimeException.
                table = input.getResultTable();
            } catch (InvalidInputTableException e) {
                throw new ApjRuntimeException(e);
            }
            for (ResultTableRow row : table.getResultRows()) {
                // Clearing the sub-team index makes a starter's row count for its whole team; the
                // row object from the input's table is changed in place.
                row.setSubTeamIndex(null);
                rows.add(row);
            }
            // The widest input wins: inputs with 1 and 3 results per row give 3.
            resultsInRows = Math.max(resultsInRows, table.getNumberOfResultsInRows());
            // Complete only if every input is complete; with no inputs it stays true.
            complete &= table.isAllInputsComplete();
        }
        AggregatorInterface format = getInputTableFormat();
        return new ResultTable(resultsInRows, format.isTeamInput(), format, rows, complete);
    }

    @Override
    public ResultTable getResultTable() throws InvalidParamsException, InvalidInputTableException, PersistenceException {
        // Passes this instance to its template, which computes the table; a missing template
        // surfaces as an ApjRuntimeException.
        return getTemplate().getResult(this);
    }

    @Override
    public AggregatorInterface getOutputFormat() throws InvalidParamsException, PersistenceException {
        return getTemplate().getOutputInterface(this);
    }

    /**
     * The template, for computations whose callers do not expect a missing one.
     */
    private AbstractResultAggregator getTemplate() {
        try {
            return getTemplateAggregator();
        } catch (AggregatorTemplateNotFoundException e) {
            throw new ApjRuntimeException(e);
        }
    }

    /**
     * The age classes mixed below this aggregator (with additionalInput, if given, as one more
     * input): one entry per age class when there is more than one, else none. Disciplines without
     * age class are left out.
     */
    public List<AgeClassDisciplines> checkMixedAgeClasses(ResultProvider additionalInput) {
        // Gathers every discipline reachable through the input tree. The LinkedHashSet keeps a
        // discipline reached by several paths only once, in first-seen order.
        Set<Disciplin> disciplines = new LinkedHashSet<>();
        collectDisciplines(this, disciplines);
        if (additionalInput != null) {
            collectDisciplines(additionalInput, disciplines);
        }
        Map<AgeClass, AgeClassDisciplines> byAgeClass = new LinkedHashMap<>();
        for (Disciplin disc : disciplines) {
            if (disc.getAgeClass() != null) {
                // Grouping relies on AgeClass equality to join the disciplines of the same class.
                byAgeClass.computeIfAbsent(disc.getAgeClass(), AgeClassDisciplines::new).getDisciplines().add(disc);
            }
        }
        // Example: disciplines of U10 and U12 give two entries, while disciplines all of U10, or
        // none with an age class, give an empty list.
        if (byAgeClass.size() < 2) {
            return new ArrayList<>();
        }
        return new ArrayList<>(byAgeClass.values());
    }

    private static void collectDisciplines(ResultProvider provider, Set<Disciplin> disciplines) {
        // Any other provider type adds nothing.
        if (provider instanceof Disciplin) {
            disciplines.add((Disciplin) provider);
        } else if (provider instanceof ResultAggregator) {
            for (ResultProvider input : ((ResultAggregator) provider).getInputs()) {
                collectDisciplines(input, disciplines);
            }
        }
    }

    /**
     * Adds the entries of additions to target, joining the disciplines of entries with the same
     * age class.
     */
    public static void mergeAgeClassDiscipline(List<AgeClassDisciplines> target, Collection<AgeClassDisciplines> additions) {
        for (AgeClassDisciplines addition : additions) {
            AgeClassDisciplines existing = null;
            // The whole target is scanned; when several entries have equal age classes, the last
            // one found receives the disciplines.
            for (AgeClassDisciplines entry : target) {
                if (entry.getAgeClass().equals(addition.getAgeClass())) {
                    existing = entry;
                }
            }
            if (existing == null) {
                // A fresh entry is added rather than the addition itself, so target never shares a
                // discipline set with additions.
                existing = new AgeClassDisciplines(addition.getAgeClass());
                target.add(existing);
            }
            // The TreeSet drops disciplines already present in the entry.
            existing.getDisciplines().addAll(addition.getDisciplines());
        }
    }

    public ResultAggregatorInstanceType getSoapType() {
        ResultAggregatorInstanceType result = new ResultAggregatorInstanceType();
        result.setID(getId().getSoapId());
        // The Long is narrowed to an int, keeping only the low 32 bits.
        result.setTemplateID(templateId.intValue());
        result.getParameters().addAll(parameters);
        for (ResultProvider input : getInputs()) {
            // Every input is listed by its SOAP id, disciplines included, in getInputs order.
            result.getConnectedAggregators().add(input.getId().getSoapId());
        }
        return result;
    }
}
