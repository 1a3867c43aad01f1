/*
 * Base of the result aggregator templates: each template holds its template ID, identifier,
 * parameter names and accepted input formats, while a stored ResultAggregator supplies the
 * parameters for each use. getTemplate finds a template by ID in a fixed list, and
 * isInputSupported checks an input format against the accepted ones. Subclasses compute their
 * results through the abstract methods, reading numeric parameters through getParamsChecked.
 */
package de.daltalix.junior.resultaggregators;

import de.daltalix.exceptions.ApjRuntimeException;
import de.daltalix.junior.businessobjects.AggregatorInterface;
import de.daltalix.junior.businessobjects.ResultTable;
import de.daltalix.junior.exceptions.AggregatorTemplateNotFoundException;
import de.daltalix.junior.exceptions.InvalidInputTableException;
import de.daltalix.junior.exceptions.InvalidParamsException;
import de.daltalix.junior.persistence.ID;
import de.daltalix.junior.persistence.ResultAggregator;
import de.daltalix.junior.persistence.core.PersistenceException;
import de.daltalix.junior.persistence.core.PersistenceProviderImpl;

import java.util.List;

/**
 * An aggregator template: the computation that stored ResultAggregator instances run over their
 * inputs with their own parameters. Templates are found by their template ID.
 */
public abstract class AbstractResultAggregator {

    /**
     * Template ID of ResAggBonusTime, as the result templates name it.
     */
    public static final int BONUS_TIME_TEMPLATE_ID = 1;

    /**
     * The templates, made on first use (not while this class is initialised).
     */
    private static class Templates {
        /**
         * ResAggBonusTime is a subclass, so building the list inside this holder creates it when
         * getTemplate first reads it, after this class has finished initialising.
         */
        static final List<AbstractResultAggregator> ALL = List.of(
                new ResAggBonusTime(new ID(BONUS_TIME_TEMPLATE_ID)));
    }

    private final ID id;
    private final String identifier;
    /**
     * Indexed like the instance's parameters, and used in the error messages of getParamsChecked.
     */
    private final String[] parameterNames;
    private final AggregatorInterface[] supportedInputs;

    /**
     * @param supportedInputs the input formats the template accepts. An input fits one of them
     *                        when the team flag is the same, it has no more attempts, and unit and
     *                        result type match where the supported format names them.
     */
    protected AbstractResultAggregator(ID id, String identifier, String[] parameterNames,
            AggregatorInterface... supportedInputs) {
        this.id = id;
        this.identifier = identifier;
        this.parameterNames = parameterNames;
        this.supportedInputs = supportedInputs;
    }

    public static AbstractResultAggregator getTemplate(ID templateId) throws AggregatorTemplateNotFoundException {
        // Linear search over a small fixed list; an unknown ID throws rather than returning null.
        for (AbstractResultAggregator template : Templates.ALL) {
            if (template.getId().equals(templateId)) {
                return template;
            }
        }
        throw new AggregatorTemplateNotFoundException("No result aggregator template with ID " + templateId);
    }

    public ID getId() {
        return id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public boolean isInputSupported(AggregatorInterface format) {
        for (AggregatorInterface supported : supportedInputs) {
            // A supported format for single inputs with 3 attempts and no unit accepts a single
            // input of 2 attempts in any unit, but not one of 4 attempts and not a team input.
            if (supported.isTeamInput() == format.isTeamInput()
                    && format.getAttempts() <= supported.getAttempts()
                    && (supported.getUnit() == null || supported.getUnit().equals(format.getUnit()))
                    && (supported.getResultType() == null || supported.getResultType().equals(format.getResultType()))) {
                return true;
            }
        }
        return false;
    }

    public abstract ResultTable getResult(ResultAggregator instance)
            throws InvalidParamsException, InvalidInputTableException, ApjRuntimeException, PersistenceException;

    public abstract boolean isTeamResult(ResultAggregator instance)
            throws InvalidParamsException, ApjRuntimeException, PersistenceException;

    public abstract int getMaxAttempts(ResultAggregator instance)
            throws InvalidParamsException, ApjRuntimeException, PersistenceException;

    public abstract AggregatorInterface getOutputInterface(ResultAggregator instance)
            throws InvalidParamsException, ApjRuntimeException, PersistenceException;

    /**
     * The instance's first count parameters as numbers. A parameter that is no number names a
     * global parameter of the instance's competition, whose value is taken instead.
     */
    protected double[] getParamsChecked(ResultAggregator instance, int count) throws InvalidParamsException, PersistenceException {
        String[] params = instance.getParameters();
        // Parameters beyond count are ignored; too few is an error raised before any parameter is
        // read.
        if (params.length < count) {
            throw new InvalidParamsException(getIdentifier() + ": " + count + " parameters expected, " + params.length + " given");
        }
        double[] result = new double[count];
        for (int i = 0; i < count; i++) {
            // The trimmed text is used both for parsing and as the name of the global parameter.
            String param = params[i] == null ? "" : params[i].trim();
            try {
                result[i] = Double.parseDouble(param);
            } catch (NumberFormatException e) {
                // With the parameters 2.5 and bonus and a count of 2, the result is 2.5 and the
                // value of the global parameter bonus; with no competition or no such global
                // parameter, the error gives the parameter's name and raw text.
                Double globalValue = instance.getCompetition() == null ? null
                        : PersistenceProviderImpl.getInstance().getGlobalParam(instance.getCompetition(), param);
                if (globalValue == null) {
                    throw new InvalidParamsException(getIdentifier() + ": parameter " + parameterNames[i] + " has no numeric value: " + params[i]);
                }
                result[i] = globalValue;
            }
        }
        return result;
    }
}
