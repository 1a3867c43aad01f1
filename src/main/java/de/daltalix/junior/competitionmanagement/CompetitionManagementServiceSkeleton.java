/*
 * Serves the competition management SOAP operations over PersistenceProviderImpl. Nearly every
 * operation opens a transaction, looks up the objects it addresses by ID, and throws a
 * PersistenceException with a KnownExceptions code when one is missing or a guard fails. It then
 * changes the data and commits. Any exception rolls the transaction back and is rethrown wrapped
 * in ApjRuntimeException. Removals cascade through private helpers in a fixed order, so objects
 * that point at something go before it. beginTransaction, commitTransaction and
 * rollbackTransaction manage a nestable client transaction stored in the caller's session under
 * the key "Transaction".
 */
package de.daltalix.junior.competitionmanagement;

import de.daltalix.daltalix.junior.AgeClassInfoType;
import de.daltalix.daltalix.junior.AssignResultAggregatorWarningType;
import de.daltalix.daltalix.junior.AssignmentType;
import de.daltalix.daltalix.junior.CompetitionInfoType;
import de.daltalix.daltalix.junior.CompetitionManagementPortType;
import de.daltalix.daltalix.junior.CompetitionType;
import de.daltalix.daltalix.junior.DisciplineGroupInfoDataType;
import de.daltalix.daltalix.junior.DisciplineGroupType;
import de.daltalix.daltalix.junior.DisciplineInfoType;
import de.daltalix.daltalix.junior.DisciplinePlaceInfoDataType;
import de.daltalix.daltalix.junior.ImportWarningType;
import de.daltalix.daltalix.junior.IntegerConstraints;
import de.daltalix.daltalix.junior.MixedAgeClassesWarningType;
import de.daltalix.daltalix.junior.MixedDisciplinesType;
import de.daltalix.daltalix.junior.ModifyDisciplinWarningType;
import de.daltalix.daltalix.junior.OverridePolicyType;
import de.daltalix.daltalix.junior.ProgressReferenceType;
import de.daltalix.daltalix.junior.ProgressStateMessagesType;
import de.daltalix.daltalix.junior.ResultAggregatorInstanceType;
import de.daltalix.daltalix.junior.ResultTableType;
import de.daltalix.daltalix.junior.ScheduleItemType;
import de.daltalix.daltalix.junior.SquadAssignmentType;
import de.daltalix.daltalix.junior.UiInfoKeyValueIdPair;
import de.daltalix.eventnotification.WebSocketChangeNotifier;
import de.daltalix.eventnotification.progress.ProgressInformation;
import de.daltalix.exceptions.ApjRuntimeException;
import de.daltalix.exceptions.KnownExceptions;
import de.daltalix.exceptions.Languages;
import de.daltalix.interfaces.APJExternalParticipantImportInterface;
import de.daltalix.interfaces.InterfaceProvider;
import de.daltalix.junior.businessobjects.ResultProvider;
import de.daltalix.junior.disciplinsetup.DisciplinSetupIntermediateLayer;
import de.daltalix.junior.exceptions.AggregatorTemplateNotFoundException;
import de.daltalix.junior.exceptions.InvalidParamsException;
import de.daltalix.junior.persistence.AgeClass;
import de.daltalix.junior.persistence.Athlete;
import de.daltalix.junior.persistence.Club;
import de.daltalix.junior.persistence.Competition;
import de.daltalix.junior.persistence.Disciplin;
import de.daltalix.junior.persistence.DisciplinList;
import de.daltalix.junior.persistence.DisciplineGroup;
import de.daltalix.junior.persistence.DisciplinePlace;
import de.daltalix.junior.persistence.DisciplinePlaceDisciplineMapper;
import de.daltalix.junior.persistence.GlobalParameter;
import de.daltalix.junior.persistence.ID;
import de.daltalix.junior.persistence.Result;
import de.daltalix.junior.persistence.ResultAggregator;
import de.daltalix.junior.persistence.ResultAggregator.AgeClassDisciplines;
import de.daltalix.junior.persistence.Squad;
import de.daltalix.junior.persistence.SquadScheduleItem;
import de.daltalix.junior.persistence.Team;
import de.daltalix.junior.persistence.core.ClientTransactionImpl;
import de.daltalix.junior.persistence.core.PersistenceException;
import de.daltalix.junior.persistence.core.PersistenceProviderImpl;
import de.daltalix.junior.persistence.cup.Cup;
import de.daltalix.junior.persistence.cup.CupAgeClass;
import de.daltalix.junior.persistence.jaxb.XmlCompetition;
import de.daltalix.junior.tools.BigIntegerTool;
import de.daltalix.junior.tools.CharTool;
import de.daltalix.junior.tools.DateTool;
import de.daltalix.junior.uistorage.CompetitionIdCollection;
import de.daltalix.messages.BackendMessage;
import de.daltalix.sessionmanagement.ApjSession;
import de.daltalix.sessionmanagement.SessionManager;
import de.daltalix.sessionmanagement.TransactionHasOutstandingWorkException;
import de.daltalix.sessionmanagement.TransactionSessionManager;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.servlet.ServletContext;
import jakarta.xml.ws.Holder;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;
import jakarta.xml.ws.WebServiceContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import jakarta.annotation.Resource;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * The handler chain file is resolved relative to this class and applies to the operations of the
 * CompetitionManagementService endpoint declared below.
 */
@HandlerChain(file = "../HandlerChain.xml")
@WebService(serviceName = "CompetitionManagementService")
public class CompetitionManagementServiceSkeleton implements CompetitionManagementPortType {

    /**
     * Injected by the JAX-WS runtime. It is used here only to pull the servlet context out of the
     * current message context when none was set through setServletContext.
     */
    @Resource
    private WebServiceContext context;

    /**
     * Servlet context handed to competition import, export and participant import. It is set
     * through setServletContext or, on first need, taken from the request's message context. Once
     * set it is reused by later calls on this instance.
     */
    private ServletContext servletContext;

    /**
     * Lets hosting Java code supply the servlet context directly. It is excluded from the web
     * service, so clients never see it as an operation.
     */
    @WebMethod(exclude = true)
    public void setServletContext(ServletContext servletContext) {
        this.servletContext = servletContext;
    }

    @Override
    @WebMethod(action = "http://www.meetsoft.example/MeetSoft/Junior/createDisciplin")
    @WebResult(name = "Disciplin", targetNamespace = "")
    @RequestWrapper(localName = "createDisciplin", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.CreateDisciplin")
    @ResponseWrapper(localName = "createDisciplinResponse", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.CreateDisciplinResponse")
    public de.daltalix.daltalix.junior.DisciplineType createDisciplin(
            @WebParam(name = "DisciplinInfo", targetNamespace = "") de.daltalix.daltalix.junior.DisciplineInfoType disciplinInfo,
            @WebParam(name = "CompetitionID", targetNamespace = "") int competitionID
    ) throws de.daltalix.exceptions.ApjRuntimeException {
        // Every write operation here has the same frame: begin a transaction, do the work, commit
        // and only then return. The catch at the end rolls back on any exception, including the
        // PersistenceExceptions thrown for missing objects.
        PersistenceProviderImpl.getInstance().beginTransaction(false); // start new Transaction
        try {
            Competition competition = PersistenceProviderImpl.getInstance().getDataBaseObjectById(new ID(competitionID), Competition.class);
            // An unknown competition id aborts before anything is created. The catch turns the
            // PersistenceException into a rollback plus ApjRuntimeException.
            if (competition == null) {
                throw new PersistenceException(KnownExceptions.COMPETITION_NOT_FOUND);
            }

            // The age class id in the request is optional. Without it the discipline is created
            // with a null age class, while an id that resolves to nothing aborts with
            // AGECLASS_ID_NOT_FOUND.
            AgeClass ageClass = getAgeClass(disciplinInfo, competition);

            // Defaults for optional request fields: a missing squad assignment becomes
            // TEAM_DISTRIBUTED and a missing heat limit is stored as 0. modifyDisciplin applies
            // the same two defaults.
            de.daltalix.daltalix.junior.SquadAssignmentType squadAssignment = disciplinInfo.getSquadAssignment();
            if (squadAssignment == null) {
                squadAssignment = de.daltalix.daltalix.junior.SquadAssignmentType.TEAM_DISTRIBUTED;
            }
            Integer maxParticipantsPerHeat = disciplinInfo.getMaxParticipantsPerHeat();
            if (maxParticipantsPerHeat == null) {
                maxParticipantsPerHeat = 0;
            }
            // Results per row and the team flag come from the request's result table type, so the
            // request must carry one; the remaining arguments pass through unchanged.
            Disciplin disc = PersistenceProviderImpl.getInstance().createDisciplin(disciplinInfo.getName(),
                    disciplinInfo.getResultTableType().getResultsPerRow(),
                    disciplinInfo.getResultTableType().isTeam(),
                    competition,
                    disciplinInfo.getResultAssignment(),
                    ageClass,
                    squadAssignment,
                    maxParticipantsPerHeat);
            // The result type is only set when the ranking direction is given, because
            // getResultType unboxes that Boolean. Without it the discipline keeps the type
            // createDisciplin gave it.
            if (disciplinInfo.getResultTableType().isLowerValuesAreHigherRanked() != null) {
                disc.setResultType(getResultType(disciplinInfo.getResultTableType()));
            }

            // Extended settings and constraints are written and validated before the SOAP copy is
            // built. A constraint violation therefore aborts the creation, and the rollback
            // removes the new discipline as well.
            fillExtendedDisciplineInfos(disciplinInfo, disc);
            de.daltalix.daltalix.junior.DisciplineType result = disc.getSoapType();
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
            return result;
        } catch (Exception e) { // abort all changes 
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new de.daltalix.exceptions.ApjRuntimeException(e);
        }
    }

    /**
     * Maps the ranking direction to a result type: lower values ranking higher gives TIME,
     * anything else gives DISTANCE. For example, a flag of true yields TIME and false yields
     * DISTANCE. The Boolean is unboxed, so it must not be null.
     */
    private static Result.ResultType getResultType(ResultTableType resultTableType) {
        return resultTableType.isLowerValuesAreHigherRanked() ? Result.ResultType.TIME : Result.ResultType.DISTANCE;
    }

    /**
     * Copies the fields shared by createDisciplin and modifyDisciplin onto the entity: external
     * id, sort index, participants per starter, result format and the four constraint ranges. It
     * then lets the discipline check its constraints. A failing check throws after the fields were
     * written, and the caller's rollback discards them.
     */
    private void fillExtendedDisciplineInfos(DisciplineInfoType disciplinInfo, Disciplin disc) throws PersistenceException {
        disc.setExternalCompetitionSystemId(disciplinInfo.getExternalCompetitionSystemId());
        disc.setSortIndex(disciplinInfo.getAgeClassSortIndex());
        disc.setParticipantsPerStarter(disciplinInfo.getParticipantsPerStarter());
        disc.setResultFormat(disciplinInfo.getResultTableType().getResultUnitPattern());
        setDisciplineConstraints(disciplinInfo, disc);
        disc.checkConstraints();
    }

    /**
     * Builds the SOAP mixed-age-class warning from aggregator findings. An empty collection yields
     * null, so callers set no warning element. Otherwise a sorted copy is walked, leaving the
     * caller's collection untouched. Each entry becomes one age class with the SOAP form of its
     * disciplines.
     */
    public static MixedAgeClassesWarningType ageClassDisciplinesToSoap(Collection<ResultAggregator.AgeClassDisciplines> ageClassDisciplines)
            throws PersistenceException {
        if (ageClassDisciplines.isEmpty()) {
            return null;
        }
        List<ResultAggregator.AgeClassDisciplines> sortedEntries = new ArrayList<>(ageClassDisciplines);
        // Sorting uses the natural ordering of AgeClassDisciplines, so the warning lists entries
        // in that order rather than in the iteration order of the incoming collection.
        Collections.sort(sortedEntries);
        MixedAgeClassesWarningType result = new MixedAgeClassesWarningType();
        for (AgeClassDisciplines entry : sortedEntries) {
            MixedDisciplinesType mixedDisciplinesType = new MixedDisciplinesType();
            mixedDisciplinesType.setAgeClass(entry.getAgeClass().getSoapType());
            for (Disciplin disc : entry.getDisciplines()) {
                mixedDisciplinesType.getDisciplines().add(disc.getSoapType());
            }
            result.getMixedDisciplines().add(mixedDisciplinesType);
        }
        return result;
    }

    @Override
    @WebMethod(action = "http://www.meetsoft.example/MeetSoft/Junior/assignResultAggregator")
    @RequestWrapper(localName = "assignResultAggregator", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.AssignResultAggregator")
    @ResponseWrapper(localName = "assignResultAggregatorResponse", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.AssignResultAggregatorResponse")
    public void assignResultAggregator(
            @WebParam(name = "ResultAggregator", targetNamespace = "")
            de.daltalix.daltalix.junior.ResultAggregatorInstanceInfoType resultAggregator,
            @WebParam(name = "returnIdsOnly", targetNamespace = "")
            Boolean returnIdsOnly,
            @WebParam(name = "CreatedResultAggregator", targetNamespace = "", mode = WebParam.Mode.OUT) Holder<ResultAggregatorInstanceType> createdResultAggregator,
            @WebParam(name = "Warnings", targetNamespace = "", mode = WebParam.Mode.OUT) Holder<AssignResultAggregatorWarningType> warnings
    ) throws de.daltalix.exceptions.ApjRuntimeException {
        // A missing returnIdsOnly flag is treated as false, so the full aggregator and the mixed
        // age class check are returned.
        if (returnIdsOnly == null) {
            returnIdsOnly = false;
        }
        PersistenceProviderImpl.getInstance().beginTransaction(false);
        try {
            // Providers are gathered in a HashSet, so the same provider object named twice in the
            // request is passed in only once.
            Set<ResultProvider> inputs = new HashSet<>();
            for (Integer providerId : resultAggregator.getConnectedAggregators()) {
                ResultProvider provider = PersistenceProviderImpl.getInstance().getResultProvider(new ID(providerId));
                if (provider == null) {
                    // Every listed id must resolve. One unknown id aborts with
                    // PROVIDER_ID_NOT_FOUND, and nothing of the new aggregator survives the
                    // rollback.
                    throw new PersistenceException(KnownExceptions.PROVIDER_ID_NOT_FOUND);
                }
                inputs.add(provider);
            }
            // The template id selects the aggregator type. The request's parameter list is handed
            // over as given, together with the collected inputs.
            ResultAggregator aggregator = PersistenceProviderImpl.getInstance().createResultAggregator(new ID(resultAggregator.getTemplateID()), inputs, resultAggregator.getParameters());
            // The combined output format of the inputs must be accepted by the template. Otherwise
            // the new aggregator and its connections are rolled back, and the error names the
            // template identifier.
            if (!aggregator.getTemplateAggregator().isInputSupported(aggregator.getInputTableFormat())) {
                throw new PersistenceException(KnownExceptions.RESULT_INPUT_TYPE_NOT_SUPPORTED_P1, aggregator.getTemplateAggregator().getIdentifier());
            }
            // The warnings holder always receives an object, even when no warning is added, so
            // callers get an empty warning rather than null.
            warnings.value = new AssignResultAggregatorWarningType();
            // With returnIdsOnly, the answer carries only the instance id and template id and
            // skips the mixed age class check, so no MixedAgeClassesWarning is ever returned in
            // that mode.
            if (returnIdsOnly) {
                createdResultAggregator.value = new ResultAggregatorInstanceType();
                createdResultAggregator.value.setID(aggregator.getId().getSoapId());
                createdResultAggregator.value.setTemplateID(aggregator.getTemplateAggregator().getId().getSoapId());
            } else {
                createdResultAggregator.value = aggregator.getSoapType();
                // This passes null as the candidate provider, whereas
                // connectResultProviderToResultAggregator passes the provider it is about to
                // connect. The check therefore covers the aggregator as it stands after creation.
                warnings.value.setMixedAgeClassesWarning(ageClassDisciplinesToSoap(aggregator.checkMixedAgeClasses(null)));
            }
            PersistenceProviderImpl.getInstance().commitTransaction();
        } catch (Exception e) {
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new de.daltalix.exceptions.ApjRuntimeException(e);
        }
    }

    @Override
    @WebMethod(action = "http://www.meetsoft.example/MeetSoft/Junior/removeResultAggregator")
    @RequestWrapper(localName = "removeResultAggregator", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.RemoveResultAggregator")
    @ResponseWrapper(localName = "removeResultAggregatorResponse", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.RemoveType")
    public void removeResultAggregator(
            @WebParam(name = "ResultAggregatorID", targetNamespace = "")
            int resultAggregatorID,
            @WebParam(name = "forceRemove", targetNamespace = "")
            boolean forceRemove
    ) throws de.daltalix.exceptions.ApjRuntimeException {
        PersistenceProviderImpl.getInstance().beginTransaction(false);
        try {
            // The id is resolved as a generic ResultProvider, so the intermediate layer receives
            // whatever provider kind it belongs to. That layer performs the removal and applies
            // forceRemove.
            ResultProvider resultProvider = PersistenceProviderImpl.getInstance().getResultProvider(new ID(resultAggregatorID));
            if (resultProvider == null) {
                throw new PersistenceException(KnownExceptions.AGG_ID_NOTFOUND);
            }
            CompetitionManagementIntermediateLayer.removeResultAggregator(resultProvider, forceRemove);
            PersistenceProviderImpl.getInstance().commitTransaction();
        } catch (Exception e) {
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new de.daltalix.exceptions.ApjRuntimeException(e);
        }
    }

    @Override
    @WebMethod(action = "http://www.meetsoft.example/MeetSoft/Junior/setUiInfo")
    @RequestWrapper(localName = "removeDisciplin", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.RemoveDisciplin")
    @ResponseWrapper(localName = "removeDisciplinResponse", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.RemoveDisciplinResponse")
    public void removeDisciplin(
            @WebParam(name = "DisciplinID", targetNamespace = "")
            int disciplinID,
            @WebParam(name = "forceRemove", targetNamespace = "")
            boolean forceRemove,
            @WebParam(name = "forceRemoveScheduleItems", targetNamespace = "")
            boolean forceRemoveScheduleItems
    ) throws de.daltalix.exceptions.ApjRuntimeException {
        PersistenceProviderImpl.getInstance().beginTransaction(false); // start new Transaction
        try {
            Disciplin disciplin = PersistenceProviderImpl.getInstance().getDataBaseObjectById(new ID(disciplinID), Disciplin.class);
            if (disciplin == null) {
                throw new PersistenceException(KnownExceptions.DISC_ID_NOT_FOUND);
            }
            // Delegates to the same private cascade that removeAllDisciplines uses during
            // competition removal.
            removeDiscipline(disciplin, forceRemove, forceRemoveScheduleItems);
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
        } catch (Exception e) { // abort all changes 
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new de.daltalix.exceptions.ApjRuntimeException(e);
        }
    }

    /**
     * Deletes a discipline and the data hanging off it. Both guards run before anything is
     * deleted, so without forceRemove a discipline with results or assigned athletes stays
     * untouched. Removal then runs in this order: squad links, results, discipline lists,
     * registrations, groups, place mappings with their schedule items, aggregators, participant
     * settings, and finally the discipline.
     */
    private void removeDiscipline(Disciplin discipline, boolean forceRemove, boolean forceRemoveScheduleItems) throws PersistenceException {
        Set<Result> resultsAssignedToDisc = resultsAssignedToDisc(discipline);

        // The result set and athlete lists are fetched once and serve both the guard here and the
        // deletions further down.
        if (!resultsAssignedToDisc.isEmpty() && !forceRemove) {
            throw new PersistenceException(KnownExceptions.RESULTS_ASSIGNED_TO_DISC);
        }

        Collection<DisciplinList> athletesAssignedToDisc = athleteAssignedToDisc(discipline);
        if (!athletesAssignedToDisc.isEmpty() && !forceRemove) {
            throw new PersistenceException(KnownExceptions.ATHLETES_ASSIGNED_TO_DISC);
        }

        // Squads are only unlinked from this discipline. The squad objects themselves are not
        // deleted here.
        List<Squad> squadsForDisciplin = PersistenceProviderImpl.getInstance().getSquadsForDisciplin(discipline);
        for (Squad sq : squadsForDisciplin) {
            PersistenceProviderImpl.getInstance().removeSquadFromDisc(sq, discipline);
        }
        // delete All Results from database
        for (Result res : resultsAssignedToDisc) {
            PersistenceProviderImpl.getInstance().removeResult(res, true);
        }
        for (DisciplinList dList : athletesAssignedToDisc) {
            PersistenceProviderImpl.getInstance().removeDisciplinList(dList);
        }
        PersistenceProviderImpl.getInstance().removeRegistrations(discipline);
        // delete all groups of this disciplin
        List<DisciplineGroup> groupsForDisciplin = PersistenceProviderImpl.getInstance().getGroupsForDisciplin(discipline);
        for (DisciplineGroup groupForDisciplin : groupsForDisciplin) {
            PersistenceProviderImpl.getInstance().removeObject(groupForDisciplin);
        }
        // delete disciplines from places
        Collection<DisciplinePlaceDisciplineMapper> places = PersistenceProviderImpl.getInstance().getPlacesForDiscipline(discipline);
        // Each place mapping is checked on its own. With forceRemoveScheduleItems false, earlier
        // mappings may already be deleted when a later one throws, and the caller's rollback
        // restores them.
        for (DisciplinePlaceDisciplineMapper place : places) {
            Set<SquadScheduleItem> scheduleItemsForPlace = PersistenceProviderImpl.getInstance().getScheduleItemsForPlace(place);
            if (!scheduleItemsForPlace.isEmpty() && !forceRemoveScheduleItems) {
                throw new PersistenceException(KnownExceptions.SCHEDULE_ITEMS_ASSIGNED_TO_DISC);
            }
            for (SquadScheduleItem ssi : scheduleItemsForPlace) {
                // A schedule item can cover several place mappings, so only this mapping is taken
                // out of its list. The item is deleted only once the list is empty. For example,
                // an item on mappings [A, B] loses A and stays on B, while an item on [A] alone is
                // removed.
                List<DisciplinePlaceDisciplineMapper> disciplinePlaces = ssi.getDisciplinePlace();
                if (disciplinePlaces.remove(place)) {
                    // The discipline of this mapping and those of all mappings still on the item
                    // are marked changed since auto distribution.
                    markDisciplinesAsChanged(place, disciplinePlaces);
                }
                if (disciplinePlaces.isEmpty()) {
                    PersistenceProviderImpl.getInstance().removeScheduleItem(ssi);
                }
            }
            PersistenceProviderImpl.getInstance().removeObject(place);
        }
        // aggregators of disc musst removed before removeDiscipline (disc is an input)
        CompetitionManagementIntermediateLayer.removeResultAggregator(discipline, true);
        // Participant settings and then the discipline itself go last, after every object removed
        // above that referred to it.
        PersistenceProviderImpl.getInstance().removeParticipantsSettings(discipline);
        PersistenceProviderImpl.getInstance().removeObject(discipline);
    }

    /**
     * Thin lookup used by removeDiscipline and modifyDisciplin to read the discipline lists of a
     * discipline in the same way.
     */
    private Collection<DisciplinList> athleteAssignedToDisc(Disciplin disciplin) throws PersistenceException {
        return PersistenceProviderImpl.getInstance().getDisciplinList(disciplin);
    }

    /**
     * Thin lookup of every result of a discipline, shared by the removal cascade and the checks in
     * modifyDisciplin.
     */
    private Set<Result> resultsAssignedToDisc(Disciplin disciplin) throws PersistenceException {
        return PersistenceProviderImpl.getInstance().getResults(disciplin);
    }

    @Override
    @WebMethod(action = "http://www.meetsoft.example/MeetSoft/Junior/createAgeClass")
    @WebResult(name = "AgeClass", targetNamespace = "")
    @RequestWrapper(localName = "createAgeClass", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.CreateAgeClass")
    @ResponseWrapper(localName = "createAgeClassResponse", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.CreateAgeClassResponse")
    public de.daltalix.daltalix.junior.AgeClassType createAgeClass(
            @WebParam(name = "AgeClassInfo", targetNamespace = "")
            de.daltalix.daltalix.junior.AgeClassInfoType ageClassInfo,
            @WebParam(name = "CompetitionID", targetNamespace = "")
            int competitionID
    ) throws de.daltalix.exceptions.ApjRuntimeException {
        PersistenceProviderImpl.getInstance().beginTransaction(false); // start new Transaction
        try {
            Competition competition = PersistenceProviderImpl.getInstance().getDataBaseObjectById(new ID(competitionID), Competition.class);
            if (competition == null) {
                throw new PersistenceException(KnownExceptions.COMPETITION_NOT_FOUND);
            }
            String ageClassName = ageClassInfo.getName();
            // Illegal characters are stripped by CharTool before the name reaches the persistence
            // layer, so the stored name can differ from the requested one.
            ageClassName = CharTool.removeIllegalChars(ageClassName);
            AgeClass ac = PersistenceProviderImpl.getInstance().createAgeClass(ageClassName, competition);
            // Prices and constraint ranges are validated and copied before the cup update. A team
            // range with min above max therefore aborts the creation.
            fillAgeClassInfoChecked(ageClassInfo, ac);

            // The new age class is registered with cups inside the same transaction, so a failure
            // there also undoes the age class.
            Cup.addItemToCups(CupAgeClass.class, ac);

            de.daltalix.daltalix.junior.AgeClassType result = ac.getSoapType();
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
            return result;
        } catch (Exception e) { // abort all changes 
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new de.daltalix.exceptions.ApjRuntimeException(e);
        }
    }

    @Override
    @WebMethod(action = "http://www.meetsoft.example/MeetSoft/Junior/removeAgeClass")
    @RequestWrapper(localName = "removeAgeClass", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.RemoveAgeClass")
    @ResponseWrapper(localName = "removeAgeClassResponse", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.RemoveAgeClassResponse")
    public void removeAgeClass(
            @WebParam(name = "AgeClassID", targetNamespace = "") int ageClassID
    ) throws de.daltalix.exceptions.ApjRuntimeException {
        PersistenceProviderImpl.getInstance().beginTransaction(false); // start new Transaction
        try {
            AgeClass ageClass = PersistenceProviderImpl.getInstance().getDataBaseObjectById(new ID(ageClassID), AgeClass.class);
            if (ageClass == null) {
                throw new PersistenceException(KnownExceptions.AGECLASS_ID_NOT_FOUND);
            }
            removeAgeClass(ageClass);
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
        } catch (Exception e) { // abort all changes 
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new de.daltalix.exceptions.ApjRuntimeException(e);
        }
    }

    /**
     * Deletes an age class only while nothing uses it: any team, discipline or squad still
     * pointing at it aborts, with the age class name in the error. checkTransaction(true) is the
     * form every mutating helper in this class uses, while the read-only helpers getDiscByIds and
     * checkScheduleInRange pass false. Cup membership is removed before the object itself.
     */
    private void removeAgeClass(AgeClass ageClass) throws PersistenceException {
        PersistenceProviderImpl.getInstance().checkTransaction(true);
        if (!PersistenceProviderImpl.getInstance().getTeamsOfAgeClass(ageClass).isEmpty()) {
            throw new PersistenceException(KnownExceptions.TEAMS_ALREADY_ASSIGNED_P1, ageClass.getName());
        }
        if (!PersistenceProviderImpl.getInstance().getDisciplinsForAgeClass(ageClass).isEmpty()) {
            throw new PersistenceException(KnownExceptions.DISCIPLIN_ALREADY_ASSIGNED_P1, ageClass.getName());
        }
        if (!PersistenceProviderImpl.getInstance().getSquadsForAgeClass(ageClass).isEmpty()) {
            throw new PersistenceException(KnownExceptions.SQUAD_ALREADY_ASSIGNED_P1, ageClass.getName());
        }
        Cup.removeItemFromCups(ageClass, CupAgeClass.class);
        PersistenceProviderImpl.getInstance().removeObject(ageClass);
    }

    @Override
    @WebMethod(action = "http://www.meetsoft.example/MeetSoft/Junior/removeAthlete")
    @RequestWrapper(localName = "removeAthlete", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.RemoveAthlete")
    @ResponseWrapper(localName = "removeAthleteResponse", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.RemoveAthleteResponse")
    public void removeAthlete(int athleteID, boolean forceRemoveAssignedDisciplines, boolean forceRemoveAssignedResults) throws de.daltalix.exceptions.ApjRuntimeException {
        PersistenceProviderImpl.getInstance().beginTransaction(false); // start new Transaction
        try {
            Athlete athlete = PersistenceProviderImpl.getInstance().getDataBaseObjectById(new ID(athleteID), Athlete.class);
            if (athlete == null) {
                throw new PersistenceException(KnownExceptions.ATHLETE_ID_NOT_FOUND);
            }
            // The athlete is first detached from its team, then removed through the intermediate
            // layer's cascade. The final false is the skipRegistrations flag, which
            // removeAllAthletes sets instead.
            athlete.setTeam(null, forceRemoveAssignedResults);
            CompetitionManagementIntermediateLayer.removeAthlete(athlete, forceRemoveAssignedResults, forceRemoveAssignedDisciplines, forceRemoveAssignedResults, false);
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
        } catch (Exception e) { // abort all changes 
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new de.daltalix.exceptions.ApjRuntimeException(e);
        }
    }

    @Override
    @WebMethod(action = "http://www.meetsoft.example/MeetSoft/Junior/removeTeam")
    @RequestWrapper(localName = "removeTeam", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.RemoveTeam")
    @ResponseWrapper(localName = "removeTeamResponse", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.RemoveTeamResponse")
    public void removeTeam(
            @WebParam(name = "TeamID", targetNamespace = "")
            int teamID,
            @WebParam(name = "forceRemove", targetNamespace = "")
            boolean forceRemove
    ) throws de.daltalix.exceptions.ApjRuntimeException {
        PersistenceProviderImpl.getInstance().beginTransaction(false); // start new Transaction
        try {
            Team team = PersistenceProviderImpl.getInstance().getDataBaseObjectById(new ID(teamID), Team.class);
            if (team == null) {
                throw new PersistenceException(KnownExceptions.TEAM_ID_NOT_FOUND);
            }
            // One forceRemove value is passed for all four force arguments of the team removal,
            // and the trailing false means registrations are not skipped.
            CompetitionManagementIntermediateLayer.removeTeam(team, forceRemove, forceRemove, forceRemove, forceRemove, false);
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
        } catch (Exception e) { // abort all changes 
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new de.daltalix.exceptions.ApjRuntimeException(e);
        }
    }

    @Override
    @WebMethod(action = "http://www.meetsoft.example/MeetSoft/Junior/createCompetition")
    @WebResult(name = "Competition", targetNamespace = "")
    @RequestWrapper(localName = "createCompetition", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.CreateCompetition")
    @ResponseWrapper(localName = "createCompetitionResponse", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.CreateCompetitionResponse")
    public de.daltalix.daltalix.junior.CompetitionType createCompetition(
            @WebParam(name = "CompetitionInfo", targetNamespace = "")
            de.daltalix.daltalix.junior.CompetitionInfoType competitionInfo
    ) throws de.daltalix.exceptions.ApjRuntimeException {
        PersistenceProviderImpl.getInstance().beginTransaction(false); // start new Transaction
        try {
            // The XML date is converted through GregorianCalendar into a java.util.Date before the
            // competition is created.
            Competition comp = PersistenceProviderImpl.getInstance().createCompetition(competitionInfo.getName(), competitionInfo.getDate().toGregorianCalendar().getTime());
            CompetitionType result = comp.getSoapType();
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
            // Subscribers are notified only after the commit, with the simple class name of
            // CompetitionType as the notification key, so they never react to uncommitted data.
            WebSocketChangeNotifier.notifySubscribers(CompetitionType.class.getSimpleName());
            return result;
        } catch (Exception e) { // abort all changes 
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new de.daltalix.exceptions.ApjRuntimeException(e);
        }
    }

    @Override
    @WebMethod(action = "http://www.meetsoft.example/MeetSoft/Junior/removeCompetition")
    @RequestWrapper(localName = "removeCompetition", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.RemoveCompetition")
    @ResponseWrapper(localName = "removeCompetitionResponse", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.RemoveCompetitionResponse")
    public void removeCompetition(
            @WebParam(name = "CompetitionID", targetNamespace = "")
            int competitionID
    ) throws de.daltalix.exceptions.ApjRuntimeException {
        // Uses the three-argument begin form, like exportCompetition and importParticipants.
        PersistenceProviderImpl.getInstance().beginTransaction(false, 120, true); // start new Transaction
        try {
            Competition competition = PersistenceProviderImpl.getInstance().getDataBaseObjectById(new ID(competitionID), Competition.class);
            if (competition == null) {
                throw new PersistenceException(KnownExceptions.COMPETITION_NOT_FOUND);
            }
            // Announces 11 overall worksteps without an increment. Each later call adds its
            // increment: most phases add 1.0, some only switch the message with 0.0, and the
            // disciplines phase spreads 3.0 through removeAllDisciplines.
            CompetitionManagementIntermediateLayer.updateProgressInformation(null, 11., BackendMessage.SIMPLE_COMP_PROGRESS_P1, competition.getName());
            // All disciplines are marked participants-locked before any of their dependent data is
            // removed.
            List<Disciplin> discs = PersistenceProviderImpl.getInstance().getDatabaseObjects(Disciplin.class, competition, false);
            for (Disciplin disc : discs) {
                disc.setParticipantsLocked(true);
            }
            // UI id collections of the competition are deleted, and every cup that lists the
            // competition is detached from it, before the competition's own objects are removed.
            removeAllUICollections(competition);
            removeFromAllCups(competition);

            CompetitionManagementIntermediateLayer.updateProgressInformation(1.0, null, BackendMessage.COMP_REMOVE_PROGRESS_COLLECT_P1, competition.getName());
            // Results, discipline lists and registrations are removed in bulk per discipline
            // first. The teams and athletes removed further down are therefore handled with
            // skipRegistrations set to true.
            for (Disciplin disc : discs) {
                PersistenceProviderImpl.getInstance().removeResultsBatch(disc); // this does'nt delete the disciplin
                PersistenceProviderImpl.getInstance().removeDiscListBatch(disc);
                PersistenceProviderImpl.getInstance().removeRegistrations(disc);
            }

            // The teams phase sends its own 1.0 here, and removeAllTeams then spreads a further
            // 1.0 over the teams it walks.
            CompetitionManagementIntermediateLayer.updateProgressInformation(1.0, null, BackendMessage.COMP_REMOVE_PROGRESS_TEAMS_P1, competition.getName());
            removeAllTeams(competition, true, true, true, true, 1.0);

            CompetitionManagementIntermediateLayer.updateProgressInformation(0.0, null, BackendMessage.COMP_REMOVE_PROGRESS_PARTICIPANTS_P1, competition.getName());
            removeAllAthletes(competition, true, true, true);
            CompetitionManagementIntermediateLayer.updateProgressInformation(1.0, null, BackendMessage.COMP_REMOVE_PROGRESS_SQUADS_P1, competition.getName());
            removeAllSquads(competition);
            CompetitionManagementIntermediateLayer.updateProgressInformation(1.0, null, BackendMessage.COMP_REMOVE_PROGRESS_CLUBS_P1, competition.getName());
            removeAllClubs(competition);

            CompetitionManagementIntermediateLayer.updateProgressInformation(1.0, null, BackendMessage.COMP_REMOVE_PROGRESS_DISCIPLINES_P1, competition.getName());
            // Disciplines are removed after teams, athletes, squads and clubs, with both force
            // flags set by removeAllDisciplines.
            removeAllDisciplines(competition);

            CompetitionManagementIntermediateLayer.updateProgressInformation(0.0, null, BackendMessage.COMP_REMOVE_PROGRESS_AGECLASSES_P1, competition.getName());
            // Age classes come after teams, squads and disciplines because removeAgeClass refuses
            // any age class one of them still references.
            removeAllAgeClasses(competition);
            removeAllGlobalParameters(competition);
            CompetitionManagementIntermediateLayer.updateProgressInformation(1.0, null, BackendMessage.COMP_REMOVE_PROGRESS_PLACES_P1, competition.getName());
            removeAllDisciplinePlaces(competition);
            // The competition is looked up again by id right before its own removal. If that
            // lookup returns null, the whole removal is rolled back.
            competition = PersistenceProviderImpl.getInstance().getDataBaseObjectById(new ID(competitionID), Competition.class);
            if (competition == null) {
                throw new PersistenceException(KnownExceptions.COMPETITION_NOT_FOUND);
            }
            PersistenceProviderImpl.getInstance().removeObject(competition);
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
            WebSocketChangeNotifier.notifySubscribers(CompetitionType.class.getSimpleName());
        } catch (Exception e) { // abort all changes 
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new de.daltalix.exceptions.ApjRuntimeException(e);
        }
    }

    /**
     * Removes every athlete of the competition through the intermediate layer and reports whether
     * any existed. For example, three athletes yield true and none yield false.
     * removeAllParticipants uses that result to detect existing participants. The second argument
     * passed to removeAthlete is always true here.
     */
    private boolean removeAllAthletes(Competition competition, boolean forceRemoveAssignToDisc, boolean forceRemoveResults,
            boolean skipRegistrations) throws PersistenceException {
        PersistenceProviderImpl.getInstance().checkTransaction(true);

        List<Athlete> athletes = PersistenceProviderImpl.getInstance().getDatabaseObjects(Athlete.class, competition);
        for (Athlete ath : athletes) {
            CompetitionManagementIntermediateLayer.removeAthlete(ath, true, forceRemoveAssignToDisc, forceRemoveResults, skipRegistrations);
        }
        return athletes.size() > 0;
    }

    /**
     * Deletes each global parameter by setting its key to null, which is also how
     * removeGlobalParameter deletes one.
     */
    private void removeAllGlobalParameters(Competition comp) throws PersistenceException {
        PersistenceProviderImpl.getInstance().checkTransaction(true);
        List<GlobalParameter> params = PersistenceProviderImpl.getInstance().getDatabaseObjects(GlobalParameter.class, comp, false);
        for (GlobalParameter param : params) {
            PersistenceProviderImpl.getInstance().setGlobalParam(comp, param.getKey(), null);
        }
    }

    /**
     * Relies on the guards of removeAgeClass, so it succeeds only once the competition's teams,
     * disciplines and squads are gone.
     */
    private void removeAllAgeClasses(Competition competition) throws PersistenceException {
        PersistenceProviderImpl.getInstance().checkTransaction(true);
        List<AgeClass> ageclasses = PersistenceProviderImpl.getInstance().getDatabaseObjects(AgeClass.class, competition, false);
        for (AgeClass ageclass : ageclasses) {
            removeAgeClass(ageclass);
        }
    }

    /**
     * Spreads 3 worksteps over the disciplines. With 4 disciplines, each sends 0.75 along with the
     * competition, age class and discipline name. With none, the full 3 go out in one call, so the
     * total is the same either way.
     */
    private void removeAllDisciplines(Competition competition) throws PersistenceException, ApjRuntimeException {
        PersistenceProviderImpl.getInstance().checkTransaction(true);
        List<Disciplin> discs = PersistenceProviderImpl.getInstance().getDatabaseObjects(Disciplin.class, competition, false);
        double overallstep = 3.;
        int noOfDisc = discs.size();
        if ( noOfDisc > 0 ) {
            double step = overallstep / noOfDisc;
            for (Disciplin disc : discs) {
                AgeClass ageClass = disc.getAgeClass();
                // Message prefix: the age class name followed by " - ", or empty when the
                // discipline has no age class.
                String ageClassName = (ageClass == null)? "": ageClass.getName()+" - ";
                CompetitionManagementIntermediateLayer.updateProgressInformation(step, null, BackendMessage.COMP_REMOVE_PROGRESS_DISCIPLIN_P3, competition.getName(), ageClassName, disc.getName());
                // Both force flags are true, so results, athletes and schedule items never block
                // the removal here.
                removeDiscipline(disc, true, true);
            }
        } else { // no disciplines: report the whole step at once
            CompetitionManagementIntermediateLayer.updateProgressInformation(overallstep, null, BackendMessage.COMP_REMOVE_PROGRESS_DISCIPLINES_P1, competition.getName());
        }
    }

    /**
     * Each club goes through the intermediate layer with both force flags set, the flags that
     * removeClub passes as forceRemoveAthlete and forceRemoveBilling.
     */
    private void removeAllClubs(Competition competition) throws PersistenceException {
        PersistenceProviderImpl.getInstance().checkTransaction(true);
        List<Club> clubs = PersistenceProviderImpl.getInstance().getDatabaseObjects(Club.class, competition, false);
        for (Club club : clubs) {
            CompetitionManagementIntermediateLayer.removeClub(club, true, true);
        }
    }

    /**
     * Each squad is removed with forceRemove and forceRemoveScheduleItem set, so assigned
     * disciplines and schedule items do not block.
     */
    private void removeAllSquads(Competition competition) throws PersistenceException, ApjRuntimeException {
        PersistenceProviderImpl.getInstance().checkTransaction(true);
        List<Squad> squads = PersistenceProviderImpl.getInstance().getDatabaseObjects(Squad.class, competition, false);
        for (Squad squad : squads) {
            removeSquad(squad, true, true);
        }
    }

    /**
     * Each place is removed with schedule item removal forced, so shared items lose the mapping
     * and empty ones are deleted.
     */
    private void removeAllDisciplinePlaces(Competition competition) throws PersistenceException, ApjRuntimeException {
        PersistenceProviderImpl.getInstance().checkTransaction(true);
        List<DisciplinePlace> places = PersistenceProviderImpl.getInstance().getDatabaseObjects(DisciplinePlace.class, competition, false);
        for (DisciplinePlace place : places) {
            removeDisciplinePlace(place, true);
        }
    }

    /**
     * Loads every team without a competition filter and removes only those whose competition
     * equals the given one. It returns true if at least one was removed. The athlete removal
     * argument to removeTeam is always true here. When progress is null, each step is 0 and no
     * team reports are sent.
     */
    private boolean removeAllTeams(Competition competition, boolean removeAthletesOfTeam, boolean removeDisciplinPlacings,
            boolean removeDisciplinResults, boolean skipRegistrations, Double progress) throws PersistenceException, ApjRuntimeException {
        PersistenceProviderImpl.getInstance().checkTransaction(true);
        List<Team> teams = PersistenceProviderImpl.getInstance().getDatabaseObjects(Team.class, false);
        boolean removed = false;
        int noOfTeams = teams.size();
        if ( noOfTeams > 0 ) {
            // Progress is split evenly over all loaded teams, and shares of other competitions'
            // teams are carried forward. Example: progress 1.0 over 5 teams gives 0.2 each. If
            // this competition owns teams 2 and 5, team 2 reports 0.4 and team 5 reports 0.6. The
            // closing call after the loop sends the remaining 0, so the sum is 1.0.
            double step = (progress==null)? 0.0: progress / noOfTeams;
            double aggregatedStep = 0;
            for (Team team : teams) {
                // Count all teams but send only relevant teams
                aggregatedStep += step;
                if (competition.equals(team.getCompetition())) {  // Only team of that cometition are beeing removed
                    // Send only for relevant teams updates
                    if (progress != null) {
                        CompetitionManagementIntermediateLayer.updateProgressInformation(aggregatedStep, null, BackendMessage.COMP_REMOVE_PROGRESS_TEAM_P2, competition.getName(), team.getName());
                        // The accumulator is reset only after a report, so unreported shares keep
                        // adding up until the next relevant team or the closing call.
                        aggregatedStep = 0;
                    }
                    CompetitionManagementIntermediateLayer.removeTeam(team, removeAthletesOfTeam, true, removeDisciplinPlacings, removeDisciplinResults, skipRegistrations);
                    removed = true;
                }
            }
            // Send the remaining progress after all teams are counted
            CompetitionManagementIntermediateLayer.updateProgressInformation(aggregatedStep, null, BackendMessage.COMP_REMOVE_PROGRESS_TEAMS_P1, competition.getName());
        } else if ( progress != null ) {
            // no teams: report the whole progress at once
            CompetitionManagementIntermediateLayer.updateProgressInformation(progress, null, BackendMessage.COMP_REMOVE_PROGRESS_TEAMS_P1, competition.getName());
        }
        return removed;
    }

    /**
     * Scans every cup and detaches the competition, with force, from each cup whose assigned
     * competitions contain it.
     */
    private void removeFromAllCups(Competition competition) throws PersistenceException {
        PersistenceProviderImpl.getInstance().checkTransaction(true);
        List<Cup> cups = PersistenceProviderImpl.getInstance().getDatabaseObjects(Cup.class, false);
        for (Cup cup : cups) {
            if (cup.getAssignedCompetitions().contains(competition)) {
                CompetitionManagementIntermediateLayer.removeCompetition(cup, competition, true);
            }
        }
    }

    /**
     * Deletes each UI id collection stored for the competition.
     */
    private void removeAllUICollections(Competition competition) throws PersistenceException {
        PersistenceProviderImpl.getInstance().checkTransaction(true);
        List<CompetitionIdCollection> idCollections = PersistenceProviderImpl.getInstance().getDatabaseObjects(CompetitionIdCollection.class, competition, false);
        for (CompetitionIdCollection col : idCollections) {
            PersistenceProviderImpl.getInstance().removeObject(col);
        }
    }

    @Override
    @WebMethod(action = "http://www.meetsoft.example/MeetSoft/Junior/modifyAgeClass")
    @RequestWrapper(localName = "modifyAgeClass", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.ModifyAgeClass")
    @ResponseWrapper(localName = "modifyAgeClassResponse", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.ModifyAgeClassResponse")
    public void modifyAgeClass(
            @WebParam(name = "AgeClassID", targetNamespace = "")
            int ageClassID,
            @WebParam(name = "AgeClassInfo", targetNamespace = "")
            AgeClassInfoType ageClassInfo
    ) throws de.daltalix.exceptions.ApjRuntimeException {
        PersistenceProviderImpl.getInstance().beginTransaction(false); // start new Transaction
        try {
            AgeClass ageClass = PersistenceProviderImpl.getInstance().getDataBaseObjectById(new ID(ageClassID), AgeClass.class);
            if (ageClass == null) {
                throw new PersistenceException(KnownExceptions.AGECLASS_ID_NOT_FOUND);
            }
            List<AgeClass> currentAgeClasses = PersistenceProviderImpl.getInstance().getDatabaseObjects(AgeClass.class, false);
            // The edited age class is removed from the loaded list before the rename, so the
            // duplicate check below compares it only with the others, using AgeClass.equals.
            currentAgeClasses.remove(ageClass);
            ageClass.setName(ageClassInfo.getName());
            if (currentAgeClasses.contains(ageClass)) {
                throw new PersistenceException(KnownExceptions.ITEM_ALREADY_EXISTS_P1, ageClass.getName());
            }

            // Applies the same price, constraint and flag handling as createAgeClass, then lets
            // cups check the modified age class.
            fillAgeClassInfoChecked(ageClassInfo, ageClass);
            Cup.checkItemModificationForCups(CupAgeClass.class, ageClass);

            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
        } catch (Exception e) { // abort all changes 
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new de.daltalix.exceptions.ApjRuntimeException(e);
        }
    }

    /**
     * Copies billing price, constraint ranges and flags from the request. A null price leaves the
     * stored price as it is, and a positive price is stored. Zero or a negative price is stored as
     * 0, for example -2.5 becomes 0.0. Only the team participant range goes through
     * checkConstraint.
     */
    private void fillAgeClassInfoChecked(AgeClassInfoType ageClassInfo, AgeClass ageClass) throws PersistenceException {
        Float billingPricePerTeam = ageClassInfo.getBillingPricePerTeam();
        if (billingPricePerTeam != null) {
            if (billingPricePerTeam > 0) { // prices not larger than 0 are stored as 0
                ageClass.setPricePerTeam(billingPricePerTeam);
            } else {
                ageClass.setPricePerTeam(0.0F);
            }
        }
        checkConstraint(ageClassInfo.getTeamParticipantsConstraints(), ageClass.getName());

        convertConstraint(ageClassInfo.getTeamParticipantsConstraints(), ageClass.getTeamPartConstraints());
        convertConstraint(ageClassInfo.getMaleParticipantsConstraints(), ageClass.getMaleParticipantConstraints());
        convertConstraint(ageClassInfo.getFemaleParticipantsConstraints(), ageClass.getFemaleParticipantConstraints());
        ageClass.setExternalCompetitionSystemId(ageClassInfo.getExternalCompetitionSystemId());
        ageClass.setMaxDisciplinesPerParticipant(ageClassInfo.getMaxDisciplinesPerParticipant());
        ageClass.setAllRegisteredMode(ageClassInfo.isAllParticipantsAreRegisteredAutomatically());
        ageClass.setReadonlySchedule(ageClassInfo.isReadOnlySchedule());
    }

    /**
     * Rejects a range whose maximum is below its minimum, comparing the int values. A range
     * missing either bound passes. For example, min 5 with max 3 throws MIN_GT_MAX_TEAM_MEMBERS_P1
     * naming the age class, while min 3 with max 3 passes.
     */
    private void checkConstraint(IntegerConstraints constraint, String ageClassName) throws PersistenceException {
        BigInteger minValue = constraint.getMinValue();
        if (minValue == null) {
            return;
        }
        BigInteger maxValue = constraint.getMaxValue();
        if (maxValue == null) {
            return;
        }
        if (maxValue.intValue() < minValue.intValue()) {
            throw new PersistenceException(KnownExceptions.MIN_GT_MAX_TEAM_MEMBERS_P1, ageClassName);
        }
    }

    @Override
    @WebMethod(action = "http://www.meetsoft.example/MeetSoft/Junior/modifyCompetition")
    @RequestWrapper(localName = "modifyCompetition", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.ModifyCompetition")
    @ResponseWrapper(localName = "modifyCompetitionResponse", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.ModifyCompetitionResponse")
    public void modifyCompetition(
            @WebParam(name = "CompetitionID", targetNamespace = "")
            int competitionID,
            @WebParam(name = "CompetitionInfo", targetNamespace = "")
            CompetitionInfoType competitionInfo) throws de.daltalix.exceptions.ApjRuntimeException {
        PersistenceProviderImpl.getInstance().beginTransaction(false); // start new Transaction
        try {
            Competition competition = PersistenceProviderImpl.getInstance().getDataBaseObjectById(new ID(competitionID), Competition.class);
            if (competition == null) {
                throw new PersistenceException(KnownExceptions.COMPETITION_NOT_FOUND);
            }
            List<Competition> currentCompetitions = PersistenceProviderImpl.getInstance().getDatabaseObjects(Competition.class, false);
            // The edited competition is removed from the loaded list before its name and date
            // change. The duplicate check then compares it only with the other competitions
            // through Competition.equals.
            currentCompetitions.remove(competition);
            competition.setName(competitionInfo.getName());
            competition.setDate(competitionInfo.getDate().toGregorianCalendar().getTime());
            if (currentCompetitions.contains(competition)) {
                throw new PersistenceException(KnownExceptions.ITEM_ALREADY_EXISTS_P1, competition.getName());
            }
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
            // Change notification again follows the commit, so subscribers only hear about stored
            // changes.
            WebSocketChangeNotifier.notifySubscribers(CompetitionType.class.getSimpleName());
        } catch (Exception e) { // abort all changes 
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new de.daltalix.exceptions.ApjRuntimeException(e);
        }
    }

    @Override
    @WebMethod(action = "http://www.meetsoft.example/MeetSoft/Junior/setUiInfo")
    @RequestWrapper(localName = "setUiInfo", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.SetUiInfo")
    @ResponseWrapper(localName = "setUiInfoResponse", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.SetUiInfoResponse")
    public void setUiInfo(
            @WebParam(name = "Key", targetNamespace = "")
            java.lang.String key,
            @WebParam(name = "Value", targetNamespace = "")
            java.lang.String value,
            @WebParam(name = "AssotiatedId", targetNamespace = "")
            java.lang.Integer assotiatedId,
            @WebParam(name = "ValueAsId", targetNamespace = "")
            java.lang.Boolean valueAsId) throws de.daltalix.exceptions.ApjRuntimeException {
        // Optional arguments default as follows: valueAsId to false, and a missing associated id
        // to 0.
        if (valueAsId == null) {
            valueAsId = false;
        }
        PersistenceProviderImpl.getInstance().beginTransaction(false); // start new Transaction
        try {
            int assocId = 0;
            if (assotiatedId != null) {
                assocId = assotiatedId;
            }
            // A null or empty value deletes the entry for this key and associated id instead of
            // storing an empty string. Any other value is stored.
            if (value == null || "".equals(value)) {
                PersistenceProviderImpl.getInstance().removeUiInfo(key, new ID(assocId));
            } else {
                PersistenceProviderImpl.getInstance().setUiInfo(key, value, new ID(assocId), valueAsId);
            }
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
        } catch (Exception e) { // abort all changes 
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new de.daltalix.exceptions.ApjRuntimeException(e);
        }
    }
    
    @Override
    @WebMethod(action = "http://www.meetsoft.example/MeetSoft/Junior/setUiInfos")
    @RequestWrapper(localName = "setUiInfos", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.SetUiInfos")
    @ResponseWrapper(localName = "setUiInfosResponse", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.SetUiInfosResponse")
    public void setUiInfos(
            @WebParam(name = "uiInfos", targetNamespace = "")
            java.util.List<UiInfoKeyValueIdPair> uiInfos) throws de.daltalix.exceptions.ApjRuntimeException {
        // A null list returns without opening a transaction. All pairs are written in one
        // transaction, so one failing pair discards the whole batch.
        if (uiInfos == null) { return; }
        PersistenceProviderImpl.getInstance().beginTransaction(false);
        try {
            for (UiInfoKeyValueIdPair uiInfo : uiInfos) {
                // Each pair follows the setUiInfo rules: a missing associated id means 0, and a
                // null or empty value removes the entry.
                final Integer assotiatedId = uiInfo.getKey().getAssotiatedId();
                final String value = uiInfo.getValue();
                final String key = uiInfo.getKey().getKey();
                int assocId = 0;
                if (assotiatedId != null) {
                    assocId = assotiatedId;
                }
                if (value == null || "".equals(value)) {
                    PersistenceProviderImpl.getInstance().removeUiInfo(key, new ID(assocId));
                } else {
                    PersistenceProviderImpl.getInstance().setUiInfo(key, value, new ID(assocId), uiInfo.isValueAsId());
                }
            }
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
        } catch (Exception e) { // abort all changes 
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new de.daltalix.exceptions.ApjRuntimeException(e);
        }
    }

    @Override
    public void modifyAssignedResultAggregatorParameter(
            int aggregatorId,
            BigInteger parameterIndex,
            String value
    ) throws de.daltalix.exceptions.ApjRuntimeException {
        PersistenceProviderImpl.getInstance().beginTransaction(false); // start new Transaction    
        try {
            // Only ResultAggregator providers qualify. A discipline id and an unknown id both fail
            // the instanceof test and abort with AGG_ID_NOTFOUND.
            ResultProvider provider = PersistenceProviderImpl.getInstance().getResultProvider(new ID(aggregatorId));
            if (!(provider instanceof ResultAggregator)) {
                throw new PersistenceException(KnownExceptions.AGG_ID_NOTFOUND);
            }
            ResultAggregator aggregator = (ResultAggregator) provider;
            // The index must be below the parameter count. With 3 parameters, index 2 is the last
            // accepted, and index 3 throws INVALID_PARAMS_P3 with the aggregator name, the count
            // and the index.
            int paramIndex = parameterIndex.intValue();
            if (paramIndex >= aggregator.getParameters().length) {
                throw new PersistenceException(KnownExceptions.INVALID_PARAMS_P3, provider.getName(),
                        String.valueOf(aggregator.getParameters().length), String.valueOf(paramIndex));
            }
            PersistenceProviderImpl.getInstance().setResAggParam(aggregator, paramIndex, value);
            // The cached input table format is invalidated after the change, so the support check
            // below recomputes it with the new parameter value.
            aggregator.invalidateInputTableFormatCacheTree();
            if (!aggregator.getTemplateAggregator().isInputSupported(aggregator.getInputTableFormat())) {
                throw new PersistenceException(KnownExceptions.RESULT_INPUT_TYPE_NOT_SUPPORTED_P1, aggregator.getTemplateAggregator().getIdentifier());
            }
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
        } catch (Exception e) { // abort all changes 
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new de.daltalix.exceptions.ApjRuntimeException(e);
        }
    }

    @Override
    @WebMethod(action = "http://www.meetsoft.example/MeetSoft/Junior/modifyAssignedResultAggregator")
    @WebResult(name = "Warnings", targetNamespace = "")
    @RequestWrapper(localName = "modifyAssignedResultAggregator", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.ModifyAssignedResultAggregator")
    @ResponseWrapper(localName = "modifyAssignedResultAggregatorResponse", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.ModifyAssignedResultAggregatorResponse")
    public de.daltalix.daltalix.junior.ModifyAssignedResultAggregatorWarningType modifyAssignedResultAggregator(
            @WebParam(name = "AggregatorId", targetNamespace = "")
            int aggregatorId,
            @WebParam(name = "aggregatorInfo", targetNamespace = "")
            de.daltalix.daltalix.junior.ResultAggregatorInstanceInfoType aggregatorInfo
    ) throws de.daltalix.exceptions.ApjRuntimeException {
        PersistenceProviderImpl.getInstance().beginTransaction(false); // start new Transaction
        try {
            de.daltalix.daltalix.junior.ModifyAssignedResultAggregatorWarningType result = new de.daltalix.daltalix.junior.ModifyAssignedResultAggregatorWarningType();
            ResultProvider provider = PersistenceProviderImpl.getInstance().getResultProvider(new ID(aggregatorId));
            if (!(provider instanceof ResultAggregator)) {
                throw new PersistenceException(KnownExceptions.AGG_ID_NOTFOUND);
            }
            ResultAggregator aggregator = (ResultAggregator) provider;
            // The request must name the template the aggregator already uses; switching templates
            // is refused with CHANGE_TEMPLATE_NOT_IMPLEMENTED.
            if (!aggregator.getTemplateAggregator().getId().equals(new ID(aggregatorInfo.getTemplateID()))) {
                throw new PersistenceException(KnownExceptions.CHANGE_TEMPLATE_NOT_IMPLEMENTED);
            }
            List<String> parameters = aggregatorInfo.getParameters();
            // Sending fewer parameters than stored is allowed. With 3 stored and 2 sent, indices 0
            // and 1 are overwritten and index 2 keeps its value. Sending 4 throws
            // INVALID_PARAMS_P3.
            if (parameters.size() > aggregator.getParameters().length) {
                throw new PersistenceException(KnownExceptions.INVALID_PARAMS_P3, provider.getName(),
                        String.valueOf(aggregator.getParameters().length), String.valueOf(parameters.size()));
            }
            for (int i = 0; i < parameters.size(); i++) {
                PersistenceProviderImpl.getInstance().setResAggParam(aggregator, i, parameters.get(i));
            }
            aggregator.invalidateInputTableFormatCacheTree();
            // Current inputs are captured before any connection changes. They are used to skip
            // providers that are already connected and, further down, to find the ones to
            // disconnect.
            Set<ResultProvider> connectedResAggInputs = PersistenceProviderImpl.getInstance().getConnectedResAggInputs(aggregator);
            Set<ID> connectedResAggInputIds = new HashSet<>();
            for (ResultProvider prov : connectedResAggInputs) {
                connectedResAggInputIds.add(prov.getId());
            }
            boolean mixedAgeClassWarningFound = false;
            // Requested providers not yet connected are connected one at a time, with the same
            // validation as connectProviderToResultAggregator. Only the fact that any of them
            // reported a mixed age class finding is kept.
            for (Integer provId : aggregatorInfo.getConnectedAggregators()) {
                if (!connectedResAggInputIds.contains(new ID(provId))) {
                    Holder<List<AgeClassDisciplines>> mixedAgeClassWarning = new Holder<>();
                    connectResultProviderToResultAggregator(provId, aggregator, mixedAgeClassWarning);
                    if (!mixedAgeClassWarning.value.isEmpty()) {
                        mixedAgeClassWarningFound = true;
                    }
                }
            }
            // Inputs that were connected before the call but are missing from the request are
            // disconnected. Providers connected in the loop above are not in the snapshot, so they
            // stay.
            for (ResultProvider prov : connectedResAggInputs) {
                if (!aggregatorInfo.getConnectedAggregators().contains(prov.getId().getSoapId())) {
                    CompetitionManagementIntermediateLayer.disconnectProviderFromResultAggregator(prov, aggregator);
                }
            }
            // Support is checked once both additions and removals are done, so it judges the final
            // input set.
            if (!aggregator.getTemplateAggregator().isInputSupported(aggregator.getInputTableFormat())) {
                throw new PersistenceException(KnownExceptions.RESULT_INPUT_TYPE_NOT_SUPPORTED_P1, aggregator.getTemplateAggregator().getIdentifier());
            }
            // If any connection reported a mix, the warning is rebuilt for the whole aggregator
            // rather than from the individual findings.
            if (mixedAgeClassWarningFound) {
                result.setMixedAgeClassesWarning(ageClassDisciplinesToSoap(aggregator.checkMixedAgeClasses(null)));
            }
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
            return result;
        } catch (Exception e) { // abort all changes 
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new de.daltalix.exceptions.ApjRuntimeException(e);
        }
    }

    @Override
    @WebMethod(action = "http://www.meetsoft.example/MeetSoft/Junior/connectProviderToResultAggregator")
    @WebResult(name = "Warnings", targetNamespace = "")
    @RequestWrapper(localName = "connectProviderToResultAggregator", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.ConnectProviderToResultAggregator")
    @ResponseWrapper(localName = "connectProviderToResultAggregatorResponse", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.ConnectProviderToResultAggregatorResponse")
    public de.daltalix.daltalix.junior.ConnectProviderToResultAggregatorWarningType connectProviderToResultAggregator(
            @WebParam(name = "AggregatorId", targetNamespace = "")
            int aggregatorId,
            @WebParam(name = "ProviderId", targetNamespace = "")
            int providerId
    ) throws de.daltalix.exceptions.ApjRuntimeException {
        PersistenceProviderImpl.getInstance().beginTransaction(false); // start new Transaction
        de.daltalix.daltalix.junior.ConnectProviderToResultAggregatorWarningType result = new de.daltalix.daltalix.junior.ConnectProviderToResultAggregatorWarningType();
        try {
            ID newOutputId = new ID(aggregatorId);
            ResultProvider newOutputProv = PersistenceProviderImpl.getInstance().getResultProvider(newOutputId);
            if (!(newOutputProv instanceof ResultAggregator)) {
                throw new PersistenceException(KnownExceptions.AGG_ID_NOTFOUND);
            }
            ResultAggregator newOutputAgg = (ResultAggregator) newOutputProv;
            Holder<List<AgeClassDisciplines>> mixedAgeClassWarnings = new Holder<>();
            // The helper validates, checks mixed age classes and connects. The holder comes back
            // with a list that may be empty, and ageClassDisciplinesToSoap turns an empty one into
            // null.
            connectResultProviderToResultAggregator(providerId, newOutputAgg, mixedAgeClassWarnings);
            result.setMixedAgeClassesWarning(ageClassDisciplinesToSoap(mixedAgeClassWarnings.value));
            // Support is judged after connecting, so an unsupported combination is undone by the
            // rollback.
            if (!newOutputAgg.getTemplateAggregator().isInputSupported(newOutputAgg.getInputTableFormat())) {
                throw new PersistenceException(KnownExceptions.RESULT_INPUT_TYPE_NOT_SUPPORTED_P1, newOutputAgg.getTemplateAggregator().getIdentifier());
            }
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
            return result;
        } catch (Exception e) { // abort all changes 
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new de.daltalix.exceptions.ApjRuntimeException(e);
        }
    }

    /**
     * Validates one provider as input of an aggregator inside the caller's write transaction. It
     * rejects unknown ids, connections that would close a loop, and inputs that break the cup
     * rules. It connects only when the provider is not already an input. The holder always
     * receives a list: the findings when a connection is made, otherwise an empty list.
     */
    private static void connectResultProviderToResultAggregator(int providerId, ResultAggregator newOutputAgg,
            Holder<List<AgeClassDisciplines>> mixedAgeClassWarnings) throws PersistenceException, ApjRuntimeException, AggregatorTemplateNotFoundException, InvalidParamsException {
        PersistenceProviderImpl.getInstance().checkTransaction(true);
        ResultProvider resultProvider = PersistenceProviderImpl.getInstance().getResultProvider(new ID(providerId));
        if (resultProvider == null) {
            throw new PersistenceException(KnownExceptions.PROVIDER_ID_NOT_FOUND);
        }
        // The candidate must not be the target aggregator and must not reach it through its own
        // inputs.
        if (hasRecursiveLoop(resultProvider, newOutputAgg.getId())) {
            throw new PersistenceException(KnownExceptions.RECURSIVE_LOOP_P1, resultProvider.getName());
        }
        // check if the new Provider is a valid Input for newOutputAgg
        if (newOutputAgg.isCupAggregator()) {
            // a cup aggregator only accepts aggregators of the same cup, or disciplines and
            // aggregators of the cup's assigned competitions        
            Set<Competition> assignedCompetitions = newOutputAgg.getCup().getAssignedCompetitions();
            // Example: for a cup whose assigned competitions are X and Y, a discipline of X is
            // accepted and a discipline of Z throws INVALID_COMP_FOR_CUP_AGG_INPUT. An aggregator
            // of another cup also throws that error. A provider that is neither a discipline nor
            // an aggregator throws UNKNOWN_RESULT_PROVIDER_P1 with its class name.
            if (resultProvider instanceof Disciplin) {
                if (!assignedCompetitions.contains(resultProvider.getCompetition())) {
                    throw new PersistenceException(KnownExceptions.INVALID_COMP_FOR_CUP_AGG_INPUT);
                }
            } else if (resultProvider instanceof ResultAggregator) {
                if (((ResultAggregator) resultProvider).isCupAggregator()) {
                    if (!newOutputAgg.getCup().equals(((ResultAggregator) resultProvider).getCup())) {
                        throw new PersistenceException(KnownExceptions.INVALID_COMP_FOR_CUP_AGG_INPUT);
                    }
                } else if (!assignedCompetitions.contains(resultProvider.getCompetition())) {
                    throw new PersistenceException(KnownExceptions.INVALID_COMP_FOR_CUP_AGG_INPUT);
                }
            } else {
                throw new PersistenceException(KnownExceptions.UNKNOWN_RESULT_PROVIDER_P1, resultProvider.getClass().getCanonicalName());
            }
        } else {
            // For a non-cup aggregator only one rule applies: a cup aggregator is refused as
            // input, while disciplines and other aggregators pass.
            if (resultProvider instanceof ResultAggregator) {
                if (((ResultAggregator) resultProvider).isCupAggregator()) {
                    throw new PersistenceException(KnownExceptions.INVALID_CUP_FOR_COMP_AGG_INPUT);
                }
            }
        }
        mixedAgeClassWarnings.value = new ArrayList<>();
        // Mixed age classes are checked with the new provider before it is connected. Connecting
        // invalidates the cached input table format, so the caller's isInputSupported recomputes it.
        if (!PersistenceProviderImpl.getInstance().getConnectedResAggInputs(newOutputAgg).contains(resultProvider)) {
            // Findings are computed with the candidate passed in before it is connected. A
            // provider that is already an input skips both steps, leaving the list empty.
            mixedAgeClassWarnings.value.addAll(newOutputAgg.checkMixedAgeClasses(resultProvider));
            PersistenceProviderImpl.getInstance().connectResultAggregator(resultProvider, newOutputAgg);
        }
    }

    /**
     * Depth-first walk from the candidate provider through the inputs of aggregators. A
     * non-aggregator provider ends its branch with false. Example: when aggregator A already takes
     * B as input, offering A as input of B visits A, finds B among A's inputs and returns true.
     */
    private static boolean hasRecursiveLoop(ResultProvider provider, ID aggregatorId) throws PersistenceException {
        if (provider instanceof ResultAggregator) {
            if (provider.getId().equals(aggregatorId)) {
                return true;
            }

            Set<ResultProvider> connectedResAggInputs = PersistenceProviderImpl.getInstance().getConnectedResAggInputs((ResultAggregator) provider);
            for (ResultProvider rp : connectedResAggInputs) {
                if (hasRecursiveLoop(rp, aggregatorId)) {
                    return true;
                }
            }

        }
        return false;
    }

    @Override
    @WebMethod(action = "http://www.meetsoft.example/MeetSoft/Junior/disconnectProviderFromResultAggregator")
    @RequestWrapper(localName = "disconnectProviderFromResultAggregator", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.DisconnectProviderFromResultAggregator")
    @ResponseWrapper(localName = "disconnectProviderFromResultAggregatorResponse", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.DisconnectProviderFromResultAggregatorResponse")
    public void disconnectProviderFromResultAggregator(
            @WebParam(name = "AggregatorId", targetNamespace = "")
            int aggregatorId,
            @WebParam(name = "ProviderId", targetNamespace = "")
            int providerId
    ) throws de.daltalix.exceptions.ApjRuntimeException {
        PersistenceProviderImpl.getInstance().beginTransaction(false); // start new Transaction
        try {
            ResultProvider resultProvider = PersistenceProviderImpl.getInstance().getResultProvider(new ID(providerId));
            if (resultProvider == null) {
                throw new PersistenceException(KnownExceptions.PROVIDER_ID_NOT_FOUND);
            }
            // The aggregator is read as a ResultAggregator entity by id, so any id that is not an
            // aggregator gives AGG_ID_NOTFOUND.
            ResultAggregator newOutputAgg = PersistenceProviderImpl.getInstance().getDataBaseObjectById(new ID(aggregatorId), ResultAggregator.class);
            if (newOutputAgg == null) {
                throw new PersistenceException(KnownExceptions.AGG_ID_NOTFOUND);
            }
            CompetitionManagementIntermediateLayer.disconnectProviderFromResultAggregator(resultProvider, newOutputAgg);
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
        } catch (Exception e) { // abort all changes 
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new de.daltalix.exceptions.ApjRuntimeException(e);
        }
    }

    @Override
    @WebMethod(action = "http://www.meetsoft.example/MeetSoft/Junior/commitTransaction")
    @RequestWrapper(localName = "commitTransaction", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.CommitTransaction")
    @ResponseWrapper(localName = "commitTransactionResponse", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.CommitTransactionResponse")
    public void commitTransaction() throws de.daltalix.exceptions.ApjRuntimeException {
        // Commits the client transaction stored in the caller's session. Without a stored
        // transaction it fails with CLIENT_COMMIT_FAILED. If outstanding thread work is reported,
        // it rolls back through this class's rollbackTransaction and fails with
        // CLIENT_COMMIT_FAILED_ACTIVE_THREAD.
        TransactionSessionManager transactionInstance = SessionManager.getTransactionInstance();
        try {
            // The commit passes false here, while rollbackTransaction passes true to the same
            // session check.
            ApjSession currentThreadSession = transactionInstance.checkOutstandingThreadOperationsAndClose(false);
            ClientTransactionImpl ct = CompetitionManagementIntermediateLayer.getClientTransaction(currentThreadSession);
            if (ct == null) {
                throw new de.daltalix.exceptions.ApjRuntimeException(new PersistenceException(KnownExceptions.CLIENT_COMMIT_FAILED));
            }
            // The commit goes through only when decNestingLevel returns true. A false result only
            // lowers the nesting level and returns without touching the entity manager. In
            // rollbackTransaction the same true result is what triggers the real rollback.
            if (!ct.decNestingLevel()) {
                return;
            }
            try {
                try {
                    // The session entry is dropped before the database commit, so no stale
                    // transaction stays stored after the outermost commit or a failed attempt at
                    // it. unlock runs in finally, so the client lock is released either way.
                    currentThreadSession.remove("Transaction");
                    ct.getEntityManager().getTransaction().commit();
                    ct.getEntityManager().close();
                } finally {
                    ct.unlock();
                }
            } catch (Exception e) {
                throw new de.daltalix.exceptions.ApjRuntimeException(e);
            }
        } catch (TransactionHasOutstandingWorkException e) {
            rollbackTransaction();
            throw new de.daltalix.exceptions.ApjRuntimeException(new PersistenceException(KnownExceptions.CLIENT_COMMIT_FAILED_ACTIVE_THREAD));
        }
    }

    @Override
    @WebMethod(action = "http://www.meetsoft.example/MeetSoft/Junior/beginTransaction")
    @RequestWrapper(localName = "beginTransaction", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.BeginTransaction")
    @ResponseWrapper(localName = "beginTransactionResponse", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.BeginTransactionResponse")
    public void beginTransaction(
            @WebParam(name = "readonly", targetNamespace = "")
            boolean readonly,
            @WebParam(name = "progressReference", targetNamespace = "")
            ProgressReferenceType progressReference
    ) throws de.daltalix.exceptions.ApjRuntimeException {
        // Starts or joins the caller's client transaction. With none in the session, a new one is
        // begun and stored under "Transaction" in a freshly created session; if storing fails,
        // that database transaction is rolled back. With one present, the call nests: readonly
        // must match, so a read-only begin inside a write transaction fails with
        // WRITE_AND_READ_TRX_MIXING_NOT_ALLOWED.
        ApjSession currentThreadSession = SessionManager.getTransactionInstance().getCurrentThreadSession();
        ClientTransactionImpl ct = CompetitionManagementIntermediateLayer.getClientTransaction(currentThreadSession);

        if (ct == null) {
            try {
                ct = PersistenceProviderImpl.getInstance().beginClientTransaction(readonly);
                try {
                    SessionManager.getTransactionInstance().createSession().put("Transaction", ct);
                } catch (Exception e) {
                    ct.getEntityManager().getTransaction().rollback();
                    throw new de.daltalix.exceptions.ApjRuntimeException(e);
                }
            } catch (Exception e) {
                throw new de.daltalix.exceptions.ApjRuntimeException(e);
            }
        } else {
            if (readonly != ct.isReadonly()) {
                throw new de.daltalix.exceptions.ApjRuntimeException(new PersistenceException(KnownExceptions.WRITE_AND_READ_TRX_MIXING_NOT_ALLOWED));
            }
            // Raising the nesting level makes the matching commit or rollback lower it again
            // instead of ending the database transaction.
            ct.incNestingLevel();
        }
        // Store progress reference if one is given
        if (progressReference != null) {
            // A given progress reference replaces the transaction's progress information, on an
            // outer begin as well as a nested one.
            ct.setProgressInformation(new ProgressInformation(progressReference));
        }
    }

    @Override
    @WebMethod(action = "http://www.meetsoft.example/MeetSoft/Junior/updateProgressInformation")
    @WebResult(name = "progressFraction", targetNamespace = "")
    @RequestWrapper(localName = "updateProgressInformation", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.UpdateProgressInformation")
    @ResponseWrapper(localName = "updateProgressInformationResponse", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.UpdateProgressInformationResponse")
    public Double updateProgressInformation(
            @WebParam(name = "progressIncrement", targetNamespace = "")
            Double progressIncrement,
            @WebParam(name = "overallWorksteps", targetNamespace = "")
            Double overallWorksteps,
            @WebParam(name = "progressStateMessages", targetNamespace = "")
            List<ProgressStateMessagesType> progressStateMessages,
            @WebParam(name = "messageParameters", targetNamespace = "")
            List<String> messageParameters
    ) throws de.daltalix.exceptions.ApjRuntimeException {
        // Collects the per-language progress messages into a map. Each message's language id goes
        // through ID and must land inside the index range of Languages, which then picks the
        // constant by position; an id outside that range aborts with LANG_UNSUPPORTED. A second
        // message for the same language overwrites the first. No transaction is opened, and the
        // intermediate layer's result is returned as is.
        Map<Languages, String> languageMap = new HashMap<>();
        try {
            for (ProgressStateMessagesType message : progressStateMessages) {
                int languageId = -new ID(-message.getLanguageId()).getSoapId();
                if (languageId < 0 || languageId >= Languages.values().length) {
                    throw new PersistenceException(KnownExceptions.LANG_UNSUPPORTED);
                }
                languageMap.put(Languages.values()[languageId], message.getMessage());
            }
            return CompetitionManagementIntermediateLayer.
                    updateProgressInformation(progressIncrement, overallWorksteps, languageMap, messageParameters);
        } catch (Exception e) {
            throw new de.daltalix.exceptions.ApjRuntimeException(e);
        }
    }

    @Override
    @WebMethod(action = "http://www.meetsoft.example/MeetSoft/Junior/rollbackTransaction")
    @RequestWrapper(localName = "rollbackTransaction", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.RollbackTransaction")
    @ResponseWrapper(localName = "rollbackTransactionResponse", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.RollbackTransactionResponse")
    public void rollbackTransaction()
            throws de.daltalix.exceptions.ApjRuntimeException {
        // Rolls back the client transaction. At the outermost level it removes the session entry,
        // rolls back and closes the entity manager, then unlocks in finally. At an inner level it
        // only marks the transaction rollback-only, so the later outer commit cannot go through
        // under JPA rules. Without a stored transaction it fails with CLIENT_ROLLBACK_FAILED.
        TransactionSessionManager transactionInstance = SessionManager.getTransactionInstance();
        try {
            ApjSession currentThreadSession = transactionInstance.checkOutstandingThreadOperationsAndClose(true);
            ClientTransactionImpl ct = CompetitionManagementIntermediateLayer.getClientTransaction(currentThreadSession);
            if (ct == null) {
                throw new de.daltalix.exceptions.ApjRuntimeException(new PersistenceException(KnownExceptions.CLIENT_ROLLBACK_FAILED));
            }
            try {
                if (ct.decNestingLevel()) {
                    try {
                        currentThreadSession.remove("Transaction");
                        ct.getEntityManager().getTransaction().rollback();
                        ct.getEntityManager().close();
                    } finally {
                        ct.unlock();
                    }
                } else {
                    ct.getEntityManager().getTransaction().setRollbackOnly();
                }
            } catch (Exception e) {
                throw new de.daltalix.exceptions.ApjRuntimeException(e);
            }
        } catch (TransactionHasOutstandingWorkException e) {
            // Outstanding thread work during rollback is only printed to standard error, and the
            // method returns without touching the transaction.
            System.err.println("TransactionHasOutstandingWorkException should not occur in rollback");
            e.printStackTrace();
        }
    }

    @Override
    @WebMethod(action = "http://www.meetsoft.example/MeetSoft/Junior/modifyDisciplin")
    @WebResult(name = "Warnings", targetNamespace = "")
    @RequestWrapper(localName = "modifyDisciplin", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.ModifyDisciplin")
    @ResponseWrapper(localName = "modifyDisciplinResponse", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.ModifyDisciplinResponse")
    public ModifyDisciplinWarningType modifyDisciplin(
            @WebParam(name = "DisciplinId", targetNamespace = "")
            int disciplinId,
            @WebParam(name = "DisciplinInfo", targetNamespace = "")
            DisciplineInfoType disciplinInfo,
            @WebParam(name = "forceModify", targetNamespace = "")
            boolean forceModify,
            @WebParam(name = "forceAgeClass", targetNamespace = "")
            boolean forceAgeClass,
            @WebParam(name = "forceReassignResults", targetNamespace = "")
            Boolean forceReassignResults,
            @WebParam(name = "forceRemoveAssignedResults", targetNamespace = "")
            Boolean forceRemoveAssignedResults,
            @WebParam(name = "forceChangeResultType", targetNamespace = "")
            Boolean forceChangeResultType
    ) throws de.daltalix.exceptions.ApjRuntimeException {
        // The three optional force flags default to false.
        if (forceReassignResults == null) {
            forceReassignResults = false;
        }
        if (forceRemoveAssignedResults == null) {
            forceRemoveAssignedResults = false;
        }
        if (forceChangeResultType == null) {
            forceChangeResultType = false;
        }
        PersistenceProviderImpl.getInstance().beginTransaction(false); // start new Transaction
        try {
            ModifyDisciplinWarningType result = new ModifyDisciplinWarningType();
            Disciplin disciplin = PersistenceProviderImpl.getInstance().getDataBaseObjectById(new ID(disciplinId), Disciplin.class);
            if (disciplin == null) {
                throw new PersistenceException(KnownExceptions.DISC_ID_NOT_FOUND);
            }
            // The other disciplines are loaded up front for the duplicate check at the end. That
            // check compares the edited discipline after its name and age class have changed.
            List<Disciplin> currentDisciplines = PersistenceProviderImpl.getInstance().getDatabaseObjects(Disciplin.class, false);
            currentDisciplines.remove(disciplin);

            int newNoAttempts = disciplinInfo.getResultTableType().getResultsPerRow();
            // May we really remove the Assigned results?
            if (disciplinInfo.getResultTableType().isTeam() != disciplin.isTeamResult()) {
                // Switching between team and single results deletes all results and athlete lists
                // of the discipline. Without forceModify, the first non-empty set aborts with
                // RESULTS_ALREADY_ASSIGNED or ATHLETES_ALREADY_ASSIGNED.
                Set<Result> resultsAssignedToDisc = resultsAssignedToDisc(disciplin);
                if (!resultsAssignedToDisc.isEmpty() && !forceModify) {
                    throw new PersistenceException(KnownExceptions.RESULTS_ALREADY_ASSIGNED);
                }
                Collection<DisciplinList> athletesAssignedToDisc = athleteAssignedToDisc(disciplin);
                if (!athletesAssignedToDisc.isEmpty() && !forceModify) {
                    throw new PersistenceException(KnownExceptions.ATHLETES_ALREADY_ASSIGNED);
                }
                for (Result res : resultsAssignedToDisc) {
                    PersistenceProviderImpl.getInstance().removeResult(res, true);
                }
                for (DisciplinList dList : athletesAssignedToDisc) {
                    PersistenceProviderImpl.getInstance().removeDisciplinList(dList);
                }
            } else if (disciplin.getMaxAttempts() > newNoAttempts) { // check if higher attempts are already assigned
                Set<Result> highAttemptResults = PersistenceProviderImpl.getInstance().getHighAttemptResults(disciplin, newNoAttempts + 1);
                if (!highAttemptResults.isEmpty()) {
                    if (!forceModify) {
                        throw new PersistenceException(KnownExceptions.HIGHER_ATTEMPS_ALREADY_ASSIGNED);
                    } else {
                        for (Result res : highAttemptResults) {
                            PersistenceProviderImpl.getInstance().removeResult(res, true);
                        }
                    }
                }
            }
            // Results follow the requested assignment; forceReassignResults is passed through to
            // the discipline.
            disciplin.reassignResults(disciplinInfo.getResultAssignment(), forceReassignResults);
            Result.ResultType newResultType = getResultType(disciplinInfo.getResultTableType());
            // change in type of results (time or distance)?
            if (!newResultType.equals(disciplin.getResultType())) {
                Set<Result> resultsAssignedToDisc = resultsAssignedToDisc(disciplin);
                // Changing between TIME and DISTANCE while results exist needs
                // forceChangeResultType, which deletes them. Without results the type simply
                // changes.
                if (!resultsAssignedToDisc.isEmpty()) {
                    if (forceChangeResultType) {
                        for (Result res : resultsAssignedToDisc) {
                            PersistenceProviderImpl.getInstance().removeResult(res, true);
                        }
                    } else {
                        throw new PersistenceException(KnownExceptions.RESULTS_ASSIGNED_BUT_RESULT_TYPE_CHANGE);
                    }
                }
                disciplin.setResultType(newResultType);
            }
            disciplin.setIsTeamDisciplin(disciplinInfo.getResultTableType().isTeam());
            disciplin.setAttempts(newNoAttempts);
            fillExtendedDisciplineInfos(disciplinInfo, disciplin);
            // The cache is invalidated after the table and constraint changes, so
            // isOutputSupported judges the new layout before the name is touched.
            disciplin.invalidateInputTableFormatCacheTree();
            if (!disciplin.isOutputSupported()) {
                throw new PersistenceException(KnownExceptions.RESULT_OUTPUT_TYPE_NOT_SUPPORTED_P1, disciplin.getName());
            }
            disciplin.setName(disciplinInfo.getName());
            // A null age class id keeps the current age class. Only an existing age class that
            // differs from the current one triggers the squad check and the warning below.
            AgeClass ageClass = getAgeClass(disciplinInfo, disciplin.getCompetition());
            List<Squad> squadsToRemove = new ArrayList<>();
            if (ageClass != null && !ageClass.equals(disciplin.getAgeClass())) {
                List<Squad> squadsForDisciplin = PersistenceProviderImpl.getInstance().getSquadsForDisciplin(disciplin);
                for (Squad squad : squadsForDisciplin) {
                    AgeClass squadAge = squad.getAgeClass();
                    // Squads without an age class are never collected. A squad of another age
                    // class aborts with DISCIPLIN_SQUAD_AGECLASS_MISSMATCH unless forceAgeClass is
                    // set, in which case it is queued for unlinking.
                    if (squadAge != null) {
                        if (!squadAge.equals(ageClass)) {
                            if (!forceAgeClass) {
                                throw new PersistenceException(KnownExceptions.DISCIPLIN_SQUAD_AGECLASS_MISSMATCH);
                            }
                            squadsToRemove.add(squad);
                        }
                    }
                }
                // The new age class is set before the bottom-level aggregators are asked, so their
                // findings already reflect it. Findings of several aggregators are merged into one
                // list.
                disciplin.setAgeClass(ageClass);
                Set<ResultAggregator> bottomLevelAggregators = disciplin.getBottomLevelAggregators();
                List<AgeClassDisciplines> ageClassDisciplines = new ArrayList<>();
                for (ResultAggregator aggregator : bottomLevelAggregators) {
                    ResultAggregator.mergeAgeClassDiscipline(ageClassDisciplines, aggregator.checkMixedAgeClasses(null));
                }
                result.setMixedAgeClassesWarning(ageClassDisciplinesToSoap(ageClassDisciplines));
            }

            // Called even when the squad list is empty, with forceRemoveAssignedResults passed
            // through for the squads being unlinked.
            DisciplinSetupIntermediateLayer.assignSquadsToDiscipline(AssignmentType.REMOVE, disciplin, squadsToRemove, false, forceRemoveAssignedResults);

            // The name clash check comes after every other change, so a clash rolls all of them
            // back.
            if (currentDisciplines.contains(disciplin)) {
                throw new PersistenceException(KnownExceptions.ITEM_ALREADY_EXISTS_P1, disciplin.getName());
            }
            SquadAssignmentType squadAssignment = disciplinInfo.getSquadAssignment();
            if (squadAssignment == null) {
                squadAssignment = SquadAssignmentType.TEAM_DISTRIBUTED;
            }
            disciplin.setSquadAssignment(squadAssignment);
            Integer maxParticipantsPerHeat = disciplinInfo.getMaxParticipantsPerHeat();
            if (maxParticipantsPerHeat == null) {
                maxParticipantsPerHeat = 0;
            }
            disciplin.setMaxPartPerHeat(maxParticipantsPerHeat);
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
            return result;
        } catch (Exception e) { // abort all changes 
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new de.daltalix.exceptions.ApjRuntimeException(e);
        }
    }

    /**
     * Copies four ranges from the request: results per row into the attempt constraints, plus the
     * team, male and female participant ranges.
     */
    private void setDisciplineConstraints(DisciplineInfoType disciplinInfo, Disciplin disc) {
        convertConstraint(disciplinInfo.getResultPerRowConstraint(), disc.getAttemptConstraints());
        convertConstraint(disciplinInfo.getTeamParticipantsConstraints(), disc.getTeamPartConstraints());
        convertConstraint(disciplinInfo.getMaleParticipantsConstraints(), disc.getMaleParticipantsPerStarterConstraints());
        convertConstraint(disciplinInfo.getFemaleParticipantsConstraints(), disc.getFemaleParticipantsPerStarterConstraints());
    }

    /**
     * A null source range leaves the target untouched. Otherwise both bounds are overwritten, so a
     * bound missing from the request clears the stored one.
     */
    private void convertConstraint(IntegerConstraints srcConstraints, de.daltalix.junior.persistence.IntegerConstraints targetConstraints) {
        if (srcConstraints != null) {
            targetConstraints.setMaxValue(convertBigInt(srcConstraints.getMaxValue()));
            targetConstraints.setMinValue(convertBigInt(srcConstraints.getMinValue()));
        }
    }

    /**
     * BigInteger.intValue keeps only the low 32 bits, so values inside the int range pass
     * unchanged and larger ones do not survive intact.
     */
    private Integer convertBigInt(BigInteger value) {
        if (value == null) {
            return null;

        }
        return value.intValue();
    }

    /**
     * Optional age class lookup shared by create and modify: no id gives null and an unknown id
     * aborts with AGECLASS_ID_NOT_FOUND.
     */
    private AgeClass getAgeClass(DisciplineInfoType disciplinInfo, Competition disciplinCompetition) throws PersistenceException {
        AgeClass ageClass = null;
        Integer ageClassID = disciplinInfo.getAgeClassId();
        if (ageClassID != null) {
            ageClass = PersistenceProviderImpl.getInstance().getDataBaseObjectById(new ID(ageClassID), AgeClass.class);
            if (ageClass == null) {
                throw new PersistenceException(KnownExceptions.AGECLASS_ID_NOT_FOUND);
            }
        }
        return ageClass;
    }

    @Override
    @WebMethod(action = "http://www.meetsoft.example/MeetSoft/Junior/setGlobalParameter")
    @RequestWrapper(localName = "setGlobalParameter", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.SetGlobalParameter")
    @ResponseWrapper(localName = "setGlobalParameterResponse", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.SetGlobalParameterResponse")
    public void setGlobalParameter(
            @WebParam(name = "CompetitionId", targetNamespace = "")
            int competitionId,
            @WebParam(name = "Parameters", targetNamespace = "")
            List<de.daltalix.daltalix.junior.GlobalParametersInfoType> parameters
    ) throws de.daltalix.exceptions.ApjRuntimeException {
        // A null list returns without opening a transaction.
        if (parameters == null) {
            return;
        }
        PersistenceProviderImpl.getInstance().beginTransaction(false); // start new Transaction
        try {
            Competition competition = PersistenceProviderImpl.getInstance().getDataBaseObjectById(new ID(competitionId), Competition.class);
            if (competition == null) {
                throw new PersistenceException(KnownExceptions.COMPETITION_NOT_FOUND);
            }
            for (de.daltalix.daltalix.junior.GlobalParametersInfoType param : parameters) {
                String key = param.getKey();
                // Keys must be non-empty and must not parse as a double. Double.parseDouble
                // accepts forms such as "12", "1e3", "NaN", "Infinity" and "2f", so all of these
                // are rejected. A key like "speed" throws NumberFormatException and is stored.
                if ("".equals(key)) {
                    throw new PersistenceException(KnownExceptions.INVALID_PARAMETER_NAME_P1, key);
                }
                // Key must not be a floating point number
                try {
                    // The PersistenceException thrown here is not a NumberFormatException, so it
                    // passes the empty catch and rolls back the whole batch.
                    Double.parseDouble(key);
                    throw new PersistenceException(KnownExceptions.INVALID_PARAMETER_NAME_P1, key);
                } catch (NumberFormatException e) {
                }
                PersistenceProviderImpl.getInstance().setGlobalParam(competition, key, param.getValue());
            }
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
        } catch (Exception e) { // abort all changes 
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new de.daltalix.exceptions.ApjRuntimeException(e);
        }
    }

    @Override
    @WebMethod(action = "http://www.meetsoft.example/MeetSoft/Junior/removeGlobalParameter")
    @RequestWrapper(localName = "removeGlobalParameter", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.RemoveGlobalParameter")
    @ResponseWrapper(localName = "removeGlobalParameterResponse", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.RemoveGlobalParameterResponse")
    public void removeGlobalParameter(
            @WebParam(name = "CompetitionId", targetNamespace = "")
            int competitionId,
            @WebParam(name = "Key", targetNamespace = "")
            List<String> key,
            @WebParam(name = "forceUsedParameter", targetNamespace = "")
            Boolean forceUsedParameter
    ) throws de.daltalix.exceptions.ApjRuntimeException {
        // A missing forceUsedParameter counts as false. A null key list returns without opening a
        // transaction.
        boolean forceUsedParam = false;
        if (forceUsedParameter != null) {
            forceUsedParam = forceUsedParameter;
        }

        if (key == null) {
            return;
        }
        PersistenceProviderImpl.getInstance().beginTransaction(false); // start new Transaction
        try {
            Competition competition = PersistenceProviderImpl.getInstance().getDataBaseObjectById(new ID(competitionId), Competition.class);
            if (competition == null) {
                throw new PersistenceException(KnownExceptions.COMPETITION_NOT_FOUND);
            }
            for (String k : key) {
                // Without force, a key still in use aborts the call, and keys deleted earlier in
                // the same list come back through the rollback.
                if (forceUsedParam == false) {
                    if (PersistenceProviderImpl.getInstance().isParameterInUse(competition, k)) {
                        throw new PersistenceException(KnownExceptions.GLOBAL_PARAMETER_IN_USE_P1, k);
                    }
                }
                PersistenceProviderImpl.getInstance().setGlobalParam(competition, k, null);
            }
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
        } catch (Exception e) { // abort all changes 
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new de.daltalix.exceptions.ApjRuntimeException(e);
        }
    }

    @Override
    @WebMethod(action = "http://www.meetsoft.example/MeetSoft/Junior/exportCompetition")
    @WebResult(name = "XmlStream", targetNamespace = "")
    @RequestWrapper(localName = "exportCompetition", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.ExportCompetition")
    @ResponseWrapper(localName = "exportCompetitionResponse", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.ExportCompetitionResponse")
    public String exportCompetition(
            @WebParam(name = "CompetitionID", targetNamespace = "")
            int competitionID,
            @WebParam(name = "AsTemplate", targetNamespace = "")
            Boolean asTemplate
    ) throws de.daltalix.exceptions.ApjRuntimeException {
        if (asTemplate == null) {
            asTemplate = false; // default value for template is false
        }
        // Runs in a transaction that is rolled back on success as well as failure, so nothing done
        // during export is ever stored. The XML is built in memory.
        PersistenceProviderImpl.getInstance().beginTransaction(true, 120, true); // start new Transaction
        try {
            Competition competition = PersistenceProviderImpl.getInstance().getDataBaseObjectById(new ID(competitionID), Competition.class);
            if (competition == null) {
                throw new PersistenceException(KnownExceptions.COMPETITION_NOT_FOUND);
            }
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // unlock all participants for a template export; the changes are rolled back afterwards
            if (asTemplate) {
                // Because of that rollback, the template unlock affects only the exported document
                // and never the stored disciplines.
                for (Disciplin disc : PersistenceProviderImpl.getInstance().getDatabaseObjects(Disciplin.class, competition)) {
                    disc.setParticipantsLocked(false);
                }
            }
            // Servlet context fallback, the same as in the two import operations.
            if (servletContext == null) {
                servletContext = (ServletContext) context.getMessageContext().get("jakarta.xml.ws.servlet.context");
            }
            XmlCompetition.exportCompetition(os, competition, asTemplate, servletContext);
            // Rolled back before the buffered bytes are decoded as UTF-8 and returned.
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            return os.toString("UTF-8");
        } catch (Exception e) {
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new de.daltalix.exceptions.ApjRuntimeException(e);
        }
    }

    @Override
    @WebMethod(action = "http://www.meetsoft.example/MeetSoft/Junior/importCompetition")
    @WebResult(name = "CompetitionID", targetNamespace = "")
    @RequestWrapper(localName = "importCompetition", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.ImportCompetition")
    @ResponseWrapper(localName = "importCompetitionResponse", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.ImportCompetitionResponse")
    public void importCompetition(
            String competitionName,
            XMLGregorianCalendar competitionDate,
            String xmlStream,
            Holder<Integer> competitionID,
            Holder<ImportWarningType> warning
    ) throws de.daltalix.exceptions.ApjRuntimeException {
        // The XML string is re-encoded as UTF-8 bytes for the importer, and a null date is passed
        // on as null.
        PersistenceProviderImpl.getInstance().beginTransaction(false, 610, false); // start new Transaction
        try {
            ByteArrayInputStream is = new ByteArrayInputStream(xmlStream.getBytes("UTF-8"));
            if (servletContext == null) {
                servletContext = (ServletContext) context.getMessageContext().get("jakarta.xml.ws.servlet.context");
            }
            Holder<XmlCompetition.VersionWarning> versionWarning = new Holder<>();
            Competition newCompetition = XmlCompetition.importCompetition(is, competitionName, competitionDate == null ? null : competitionDate.toGregorianCalendar().getTime(), servletContext, versionWarning);
            // The holders are filled only after the commit, with the new competition's id and the
            // version warning from the importer.
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
            competitionID.value = newCompetition.getId().getSoapId();
            warning.value = versionWarning.value.getSoapType();
        } catch (Exception e) { // abort all changes 
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new de.daltalix.exceptions.ApjRuntimeException(e);
        }
    }

    @Override
    @WebMethod(action = "http://www.meetsoft.example/MeetSoft/Junior/removeSquad")
    @RequestWrapper(localName = "removeSquad", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.RemoveSquad")
    @ResponseWrapper(localName = "removeSquadResponse", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.RemoveSquadResponse")
    public void removeSquad(
            @WebParam(name = "squadID", targetNamespace = "")
            int squadID,
            @WebParam(name = "forceRemove", targetNamespace = "")
            boolean forceRemove,
            @WebParam(name = "forceRemoveScheduleItem", targetNamespace = "")
            boolean forceRemoveScheduleItem
    ) throws de.daltalix.exceptions.ApjRuntimeException {
        PersistenceProviderImpl.getInstance().beginTransaction(false); // start new Transaction
        try {
            Squad squad = PersistenceProviderImpl.getInstance().getDataBaseObjectById(new ID(squadID), Squad.class);
            if (squad == null) {
                throw new PersistenceException(KnownExceptions.SQUAD_NOT_FOUND);
            }
            removeSquad(squad, forceRemove, forceRemoveScheduleItem);
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
        } catch (Exception e) { // abort all changes 
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new de.daltalix.exceptions.ApjRuntimeException(e);
        }
    }

    /**
     * Removes a squad after two guards: assigned disciplines need forceRemove, and schedule items
     * need forceRemoveScheduleItem. It then deletes its schedule items, clears the squad on each
     * assigned team and drops the discipline links before deleting the squad itself.
     */
    private void removeSquad(Squad squad, boolean forceRemove, boolean forceRemoveScheduleItem) throws PersistenceException, ApjRuntimeException {
        PersistenceProviderImpl.getInstance().checkTransaction(true);
        Set<Disciplin> disciplinsForSquad = PersistenceProviderImpl.getInstance().getDisciplinsForSquad(squad);
        if (!disciplinsForSquad.isEmpty() && !forceRemove) {
            throw new PersistenceException(KnownExceptions.SQUAD_ASSIGNED_DISC);
        }

        Set<SquadScheduleItem> scheduleItemsForSquad = PersistenceProviderImpl.getInstance().getScheduleItemsForSquad(squad);
        if (!scheduleItemsForSquad.isEmpty() && !forceRemoveScheduleItem) {
            throw new PersistenceException(KnownExceptions.SQUAD_ASSIGNED_SCHEDULE_ITEM_P1, squad.getName());
        }
        // delete schedule Item
        for (SquadScheduleItem scheduleItem : scheduleItemsForSquad) {
            PersistenceProviderImpl.getInstance().removeScheduleItem(scheduleItem);
        }

        // remove squad from all teams which are assigned to this squad
        for (Team team : squad.getAssignedTeams()) {
            // Each team loses its squad assignment, with position 0 and forceRemove passed on to
            // the team.
            team.assignSquad(null, 0, forceRemove);
        }

        // remove Squad from all disciplins which are assigned to the squad
        for (Disciplin disciplin : disciplinsForSquad) {
            PersistenceProviderImpl.getInstance().removeSquadFromDisc(squad, disciplin);
        }

        PersistenceProviderImpl.getInstance().removeObject(squad);
    }

    @Override
    @WebMethod(action = "http://www.meetsoft.example/MeetSoft/Junior/removeClub")
    @RequestWrapper(localName = "removeClub", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.RemoveClub")
    @ResponseWrapper(localName = "removeClubResponse", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.RemoveClubResponse")
    public void removeClub(
            @WebParam(name = "ClubID", targetNamespace = "")
            int clubID,
            @WebParam(name = "ForceRemoveAthlete", targetNamespace = "")
            Boolean forceRemoveAthlete,
            @WebParam(name = "ForceRemoveBilling", targetNamespace = "")
            Boolean forceRemoveBilling
    ) throws de.daltalix.exceptions.ApjRuntimeException {
        // Missing force flags default to false, so athletes and billing data block removal unless
        // the caller asks otherwise.
        if (forceRemoveAthlete == null) {
            forceRemoveAthlete = false;
        }
        if (forceRemoveBilling == null) {
            forceRemoveBilling = false;
        }
        PersistenceProviderImpl.getInstance().beginTransaction(false); // start new Transaction
        try {
            Club club = PersistenceProviderImpl.getInstance().getDataBaseObjectById(new ID(clubID), Club.class);
            if (club == null) {
                throw new PersistenceException(KnownExceptions.CLUB_NOT_FOUND);
            }
            CompetitionManagementIntermediateLayer.removeClub(club, forceRemoveAthlete, forceRemoveBilling);
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
        } catch (Exception e) { // abort all changes 
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new de.daltalix.exceptions.ApjRuntimeException(e);
        }
    }

    @Override
    @WebMethod(action = "http://www.meetsoft.example/MeetSoft/Junior/importParticipants")
    @RequestWrapper(localName = "importParticipants", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.ImportParticipants")
    @ResponseWrapper(localName = "importParticipantsResponse", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.ImportParticipantsResponse")
    public void importParticipants(
            @WebParam(name = "competitionId", targetNamespace = "")
            int competitionId,
            @WebParam(name = "importStreamFormat", targetNamespace = "")
            de.daltalix.daltalix.junior.ParticipantsImportStreamFormatType importStreamFormat,
            @WebParam(name = "importStream", targetNamespace = "")
            String importStream,
            @WebParam(name = "overridePolicy", targetNamespace = "")
            de.daltalix.daltalix.junior.OverridePolicyType overridePolicy
    ) throws de.daltalix.exceptions.ApjRuntimeException {
        PersistenceProviderImpl.getInstance().beginTransaction(false, 240, true);
        try {
            Competition competition = PersistenceProviderImpl.getInstance().getDataBaseObjectById(new ID(competitionId), Competition.class);
            if (competition == null) {
                throw new PersistenceException(KnownExceptions.COMPETITION_NOT_FOUND);
            }
            // A missing policy means ADD, which reaches the default branch and removes nothing
            // before importing.
            if (overridePolicy == null) {
                overridePolicy = OverridePolicyType.ADD;
            }
            // CHECK_EXISTING passes all flags false, so any existing team or athlete aborts the
            // import. Each later policy sets one more flag, in this order: removeExisting, then
            // removeAssignedToDisc, then removeAssignedResults.
            switch (overridePolicy) {
                case CHECK_EXISTING:
                    removeAllParticipants(competition, false, false, false);
                    break;
                case FORCE_OVERRIDE_EXISTING:
                    removeAllParticipants(competition, true, false, false);
                    break;
                case FORCE_OVERRIDE_ASSIGNED:
                    removeAllParticipants(competition, true, true, false);
                    break;
                case FORCE_OVERRIDE_WITH_RESULTS:
                    removeAllParticipants(competition, true, true, true);
                    break;
                default:
                    break;
            }
            // The stream format's value selects the import implementation through
            // InterfaceProvider. The implementation writes into the competition inside this
            // transaction.
            APJExternalParticipantImportInterface importProvider = InterfaceProvider.getProvider(
                    APJExternalParticipantImportInterface.class,
                    importStreamFormat.value());
            if (servletContext == null) {
                servletContext = (ServletContext) context.getMessageContext().get("jakarta.xml.ws.servlet.context");
            }
            importProvider.importStream(importStream, competition, servletContext);
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
        } catch (Exception e) { // abort all changes 
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new de.daltalix.exceptions.ApjRuntimeException(e);
        }
    }

    /**
     * Clears discipline registrations, teams with their athletes, remaining athletes and clubs of
     * the competition. Teams and athletes are removed before the removeExisting check, so with
     * removeExisting false the exception comes after the deletions and the caller's rollback
     * restores them. Team removal gets null progress and sends no progress steps.
     */
    private void removeAllParticipants(Competition competition, boolean removeExisting, boolean removeAssignedToDisc, boolean removeAssignedResults)
            throws PersistenceException, ApjRuntimeException {
        // first remove all registrations of the disciplines
        for (Disciplin disc : PersistenceProviderImpl.getInstance().getDatabaseObjects(Disciplin.class, competition, false)) {
            PersistenceProviderImpl.getInstance().removeRegistrations(disc);
        }
        // Registrations are already gone, so both removals run with skipRegistrations set.
        boolean removedTeam = removeAllTeams(competition, true, removeAssignedToDisc, removeAssignedResults, true, null);
        boolean removedParticipant = removeAllAthletes(competition, removeAssignedToDisc, removeAssignedResults, true);
        if ((removedTeam || removedParticipant) && !removeExisting) {
            throw new PersistenceException(KnownExceptions.PARTICIPANTS_ALREADY_EXISTING);
        }
        removeAllClubs(competition);
    }

    @Override
    @WebMethod(action = "http://www.meetsoft.example/MeetSoft/Junior/setBillingPrice")
    @RequestWrapper(localName = "setBillingPrice", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.SetBillingPrice")
    @ResponseWrapper(localName = "setBillingPriceResponse", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.SetBillingPriceResponse")
    public void setBillingPrice(
            @WebParam(name = "competitionId", targetNamespace = "")
            int competitionId,
            @WebParam(name = "BillingPricePerAthlete", targetNamespace = "")
            float billingPricePerAthlete
    ) throws de.daltalix.exceptions.ApjRuntimeException {
        PersistenceProviderImpl.getInstance().beginTransaction(false); // start new Transaction
        try {
            Competition competition = PersistenceProviderImpl.getInstance().getDataBaseObjectById(new ID(competitionId), Competition.class);
            if (competition == null) {
                throw new PersistenceException(KnownExceptions.COMPETITION_NOT_FOUND);
            }
            competition.setPricePerAthlete(billingPricePerAthlete);
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
        } catch (Exception e) { // abort all changes 
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new de.daltalix.exceptions.ApjRuntimeException(e);
        }
    }

    @Override
    @WebMethod(action = "http://www.meetsoft.example/MeetSoft/Junior/createDisciplinePlace")
    @WebResult(name = "DisciplinePlace", targetNamespace = "")
    @RequestWrapper(localName = "createDisciplinePlace", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.CreateDisciplinePlace")
    @ResponseWrapper(localName = "createDisciplinePlaceResponse", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.CreateDisciplinePlaceResponse")
    public de.daltalix.daltalix.junior.DisciplinePlaceType createDisciplinePlace(
            @WebParam(name = "DisciplinePlaceInfo", targetNamespace = "")
            DisciplinePlaceInfoDataType disciplinePlaceInfo,
            @WebParam(name = "AssociatedDisciplines", targetNamespace = "")
            List<Integer> associatedDisciplines,
            @WebParam(name = "CompetitionId", targetNamespace = "")
            int competitionId) throws de.daltalix.exceptions.ApjRuntimeException {
        PersistenceProviderImpl.getInstance().beginTransaction(false); // start new Transaction
        try {
            Competition competition = PersistenceProviderImpl.getInstance().getDataBaseObjectById(new ID(competitionId), Competition.class);
            if (competition == null) {
                throw new PersistenceException(KnownExceptions.COMPETITION_NOT_FOUND);
            }
            // Disciplines are resolved before the place is created, so one unknown id aborts with
            // DISC_NOT_FOUND.
            Collection<Disciplin> disciplines = getDiscByIds(associatedDisciplines);
            String name = CharTool.removeIllegalChars(disciplinePlaceInfo.getName());
            DisciplinePlace place = PersistenceProviderImpl.getInstance().createDisciplinePlace(name, competition, disciplines);
            setDisciplinePlaceData(place, disciplinePlaceInfo);
            de.daltalix.daltalix.junior.DisciplinePlaceType result = place.getSoapType();
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
            return result;
        } catch (Exception e) { // abort all changes 
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new de.daltalix.exceptions.ApjRuntimeException(e);
        }
    }

    /**
     * Copies comment, type id and index unconditionally, then group size and lanes. Only a
     * different group size, or a non-empty lane list that differs from the stored one, counts as a
     * change. A change marks every discipline of the place as changed since auto distribution. For
     * example, stored lanes [1, 2] with [1, 2, 3] requested marks them, while an empty list keeps
     * the stored lanes.
     */
    private void setDisciplinePlaceData(DisciplinePlace place, DisciplinePlaceInfoDataType disciplinePlaceInfo) throws PersistenceException {
        place.setComment(disciplinePlaceInfo.getComment());
        place.setTypeId(disciplinePlaceInfo.getTypeId());
        place.setTypeIndex(BigIntegerTool.toNullOrInteger(disciplinePlaceInfo.getIndexInType()));
        boolean changed = false;
        Integer newGroupSize = BigIntegerTool.toNullOrInteger(disciplinePlaceInfo.getMaxGroupSize());
        // Objects.equals accepts null on either side: null to 8 counts as a change, null to null
        // does not.
        if (!Objects.equals(place.getMaxGroupSize(), newGroupSize)) {
            changed = true;
        }
        place.setMaxGroupSize(newGroupSize);
        List<Integer> availableLanes = new ArrayList<>();
        for (BigInteger lane : disciplinePlaceInfo.getAvailableLanes()) {
            availableLanes.add(lane.intValue());
        }
        if (!availableLanes.isEmpty() && !availableLanes.equals(place.getAvailableLanes())) {
            changed = true;
            place.setAvailableLanes(availableLanes);
        }
        if (changed) {
            for (Disciplin disc : PersistenceProviderImpl.getInstance().getDisciplinesForPlace(place)) {
                disc.setChangedSinceAutoDistribution();
            }
        }
    }

    @Override
    @WebMethod(action = "http://www.meetsoft.example/MeetSoft/Junior/modifyDisciplinePlace")
    @RequestWrapper(localName = "modifyDisciplinePlace", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.ModifyDisciplinePlace")
    @ResponseWrapper(localName = "modifyDisciplinePlaceResponse", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.ModifyDisciplinePlaceResponse")
    public void modifyDisciplinePlace(
            @WebParam(name = "DisciplinePlaceId", targetNamespace = "")
            int disciplinePlaceId,
            @WebParam(name = "DisciplinePlaceInfo", targetNamespace = "")
            DisciplinePlaceInfoDataType disciplinePlaceInfo,
            @WebParam(name = "AssociatedDisciplines", targetNamespace = "")
            List<Integer> associatedDisciplines,
            @WebParam(name = "forceRemoveScheduleItems", targetNamespace = "")
            boolean forceRemoveScheduleItems
    ) throws de.daltalix.exceptions.ApjRuntimeException {
        PersistenceProviderImpl.getInstance().beginTransaction(false); // start new Transaction
        try {
            DisciplinePlace place = PersistenceProviderImpl.getInstance().getDataBaseObjectById(new ID(disciplinePlaceId), DisciplinePlace.class);
            if (place == null) {
                throw new PersistenceException(KnownExceptions.DISC_PLACE_NOT_FOUND);
            }
            String name = CharTool.removeIllegalChars(disciplinePlaceInfo.getName());
            place.setName(name);
            setDisciplinePlaceData(place, disciplinePlaceInfo);

            Collection<Disciplin> newDisciplines = getDiscByIds(associatedDisciplines);
            Set<Disciplin> curDisciplines = new HashSet<>();

            // Compares the current mappings with the requested disciplines. A mapping whose
            // discipline is no longer requested is deleted together with all its schedule items,
            // which needs forceRemoveScheduleItems when there are any. Here items are deleted
            // outright, while removeDisciplinePlace only strips the mapping from shared items.
            // Requested disciplines without a mapping get a new one, and both sides are marked
            // changed.
            Collection<DisciplinePlaceDisciplineMapper> curDisciplineMappers = PersistenceProviderImpl.getInstance().getDisciplineMappersForPlace(place);
            for (DisciplinePlaceDisciplineMapper dpd : curDisciplineMappers) {
                if (!newDisciplines.contains(dpd.getDiscipline())) {
                    Set<SquadScheduleItem> scheduleItemsForPlace = PersistenceProviderImpl.getInstance().getScheduleItemsForPlace(dpd);
                    if (!scheduleItemsForPlace.isEmpty() && !forceRemoveScheduleItems) {
                        throw new PersistenceException(KnownExceptions.SCHEDULE_ITEMS_ASSIGNED_TO_DISC_PLACE_MAP);
                    }
                    for (SquadScheduleItem ssi : scheduleItemsForPlace) {
                        PersistenceProviderImpl.getInstance().removeScheduleItem(ssi);
                    }
                    PersistenceProviderImpl.getInstance().removeObject(dpd);
                    dpd.getDiscipline().setChangedSinceAutoDistribution();
                } else {
                    curDisciplines.add(dpd.getDiscipline());
                }
            }

            for (Disciplin disc : newDisciplines) {
                if (!curDisciplines.contains(disc)) {
                    PersistenceProviderImpl.getInstance().createDisciplinePlaceMapper(place, disc);
                    disc.setChangedSinceAutoDistribution();
                }
            }
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
        } catch (Exception e) { // abort all changes 
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new de.daltalix.exceptions.ApjRuntimeException(e);
        }
    }

    /**
     * Resolves discipline ids in request order. A null list gives an empty collection, and any
     * unknown id aborts with DISC_NOT_FOUND. It uses checkTransaction(false), the form of the
     * read-only helpers.
     */
    private Collection<Disciplin> getDiscByIds(List<Integer> associatedDisciplines) throws PersistenceException {
        PersistenceProviderImpl.getInstance().checkTransaction(false);
        Collection<Disciplin> disciplines = new ArrayList<>();
        if (associatedDisciplines != null) {
            for (Integer id : associatedDisciplines) {
                Disciplin disc = PersistenceProviderImpl.getInstance().getDataBaseObjectById(new ID(id), Disciplin.class);
                if (disc == null) {
                    throw new PersistenceException(KnownExceptions.DISC_NOT_FOUND);
                }
                disciplines.add(disc);
            }
        }
        return disciplines;
    }

    @Override
    @WebMethod(action = "http://www.meetsoft.example/MeetSoft/Junior/setScheduleItem")
    @WebResult(name = "ScheduleItem", targetNamespace = "")
    @RequestWrapper(localName = "setScheduleItem", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.SetScheduleItem")
    @ResponseWrapper(localName = "setScheduleItemResponse", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.SetScheduleItemResponse")
    public ScheduleItemType setScheduleItem(
            @WebParam(name = "ScheduleItemInfo", targetNamespace = "")
            de.daltalix.daltalix.junior.ScheduleItemInfoDataType scheduleItemInfo,
            @WebParam(name = "SquadId", targetNamespace = "")
            java.lang.Integer squadId,
            @WebParam(name = "DisciplinePlaceMapId", targetNamespace = "")
            java.util.List<java.lang.Integer> disciplinePlaceMapId
    ) throws de.daltalix.exceptions.ApjRuntimeException {
        PersistenceProviderImpl.getInstance().beginTransaction(false); // start new Transaction
        try {
            // A null id list becomes empty and then fails with DISC_PLACE_MAPPER_NOT_FOUND,
            // because at least one loaded mapping is required.
            List<ID> discPlacesIds = (disciplinePlaceMapId == null) ? new ArrayList<>() : disciplinePlaceMapId.stream().
                    map(id -> new ID(id)).
                    collect(Collectors.toList());
            List<DisciplinePlaceDisciplineMapper> places = PersistenceProviderImpl.getInstance().getDataBaseObjectsByIds(discPlacesIds, DisciplinePlaceDisciplineMapper.class);
            if (places.isEmpty()) {
                throw new PersistenceException(KnownExceptions.DISC_PLACE_MAPPER_NOT_FOUND);
            }
            Squad squad = null;
            if (squadId != null) {
                squad = PersistenceProviderImpl.getInstance().getDataBaseObjectById(new ID(squadId), Squad.class);
                if (squad == null) {
                    throw new PersistenceException(KnownExceptions.SQUAD_NOT_FOUND);
                }
            }

            // remember the squads linked to the first item of this squad before the change
            List<ID> linkedItemsBefore = null;
            // The before and after comparison only runs when a squad is given and the first
            // mapping's discipline reports exactly FALSE for changes since auto distribution. A
            // null or TRUE skips it.
            if (squad != null
                    && Boolean.FALSE.equals(places.get(0).getDiscipline().wasChangedSinceAutoDistribution())) {
                Set<SquadScheduleItem> scheduleItemsBefore = PersistenceProviderImpl.getInstance().getScheduleItemsForDiscipline(places.get(0).getDiscipline());
                for (SquadScheduleItem item : scheduleItemsBefore) {
                    // The first schedule item of the same squad gives the baseline: the squad ids
                    // of its linked items, with ID 0 standing for an item without a squad.
                    if (item.getSquad() != null && squad.getId().equals(item.getSquad().getId())) {
                        linkedItemsBefore = item.getLinkedItems(scheduleItemsBefore).stream()
                                .map(s -> (s.getSquad() == null) ? new ID(0L) : s.getSquad().getId())
                                .toList();
                        break;
                    }
                }
            }

            // Mappings are passed in the order the caller listed them, rebuilt by
            // restorePlaceOrder from the bulk lookup.
            SquadScheduleItem item = PersistenceProviderImpl.getInstance().setScheduleItem(squad,
                    restorePlaceOrder(discPlacesIds, places),
                    scheduleItemInfo.getTime().toGregorianCalendar().getTime(),
                    DateTool.toTime(scheduleItemInfo.getPlannedEnd()));
            List<SquadScheduleItem> items = new ArrayList<>(PersistenceProviderImpl.getInstance().getScheduleItemsForDisciplinePlace(places.get(0).getDisciplinePlace()));
            if (linkedItemsBefore != null) {
                List<ID> linkedItems = item.getLinkedItems(items).stream()
                        .map(s -> (s.getSquad() == null) ? new ID(0L) : s.getSquad().getId())
                        .toList();
                // The two containsAll checks compare the id lists as sets. [5, 7] against [7, 5]
                // counts as unchanged, while [5, 7] against [5] marks the discipline changed since
                // auto distribution.
                if (!linkedItemsBefore.containsAll(linkedItems) || !linkedItems.containsAll(linkedItemsBefore)) {
                    places.get(0).getDiscipline().setChangedSinceAutoDistribution();
                }
            }
            // The SOAP form is built with the item list of the first mapping's place, the same
            // list used for the after comparison.
            ScheduleItemType result = item.getSoapType(items);
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
            return result;
        } catch (Exception e) { // abort all changes 
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new de.daltalix.exceptions.ApjRuntimeException(e);
        }
    }

    /**
     * Rebuilds the mapping list in the order of the requested ids via an id map. For example, ids
     * [3, 1] with lookup results [1, 3] give the mappings for 3 then 1.
     */
    private List<DisciplinePlaceDisciplineMapper> restorePlaceOrder(List<ID> discPlacesIds, List<DisciplinePlaceDisciplineMapper> places) {
        Map<ID, DisciplinePlaceDisciplineMapper> placesMap = new HashMap<>();
        for (DisciplinePlaceDisciplineMapper place : places) {
            placesMap.put(place.getId(), place);
        }
        List<DisciplinePlaceDisciplineMapper> sortedPlaces = new ArrayList<>();
        for (ID id : discPlacesIds) {
            sortedPlaces.add(placesMap.get(id));
        }
        return sortedPlaces;
    }

    @Override
    @WebMethod(action = "http://www.meetsoft.example/MeetSoft/Junior/removeScheduleItem")
    @RequestWrapper(localName = "removeScheduleItem", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.RemoveScheduleItem")
    @ResponseWrapper(localName = "removeScheduleItemResponse", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.RemoveScheduleItemResponse")
    public void removeScheduleItem(
            @WebParam(name = "ScheduleItemId", targetNamespace = "")
            int scheduleItemId
    ) throws de.daltalix.exceptions.ApjRuntimeException {
        PersistenceProviderImpl.getInstance().beginTransaction(false); // start new Transaction
        try {
            SquadScheduleItem item = PersistenceProviderImpl.getInstance().getDataBaseObjectById(new ID(scheduleItemId), SquadScheduleItem.class);
            if (item == null) {
                throw new PersistenceException(KnownExceptions.SCHEDULE_ITEM_NOT_FOUND);
            }
            // The item is deleted directly, without the place or discipline change marking done
            // elsewhere.
            PersistenceProviderImpl.getInstance().removeObject(item);
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
        } catch (Exception e) { // abort all changes 
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new de.daltalix.exceptions.ApjRuntimeException(e);
        }
    }

    @Override
    @WebMethod(action = "http://www.meetsoft.example/MeetSoft/Junior/removeDisciplinePlace")
    @RequestWrapper(localName = "removeDisciplinePlace", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.RemoveDisciplinePlace")
    @ResponseWrapper(localName = "removeDisciplinePlaceResponse", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.RemoveDisciplinePlaceResponse")
    public void removeDisciplinePlace(
            @WebParam(name = "DisciplinePlaceId", targetNamespace = "")
            int disciplinePlaceId,
            @WebParam(name = "ForceRemoveScheduleItem", targetNamespace = "")
            Boolean forceRemoveScheduleItem
    ) throws de.daltalix.exceptions.ApjRuntimeException {
        PersistenceProviderImpl.getInstance().beginTransaction(false); // start new Transaction
        try {
            DisciplinePlace place = PersistenceProviderImpl.getInstance().getDataBaseObjectById(new ID(disciplinePlaceId), DisciplinePlace.class);
            if (place == null) {
                throw new PersistenceException(KnownExceptions.DISC_PLACE_NOT_FOUND);
            }
            removeDisciplinePlace(place, forceRemoveScheduleItem);
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
        } catch (Exception e) { // abort all changes 
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new de.daltalix.exceptions.ApjRuntimeException(e);
        }
    }

    /**
     * forceRemoveScheduleItem is compared with Boolean.TRUE, so null behaves like false. Each
     * mapping is taken out of its schedule items, and items left with no mapping are deleted. The
     * mappings are removed before the place itself.
     */
    private void removeDisciplinePlace(DisciplinePlace place, Boolean forceRemoveScheduleItem) throws PersistenceException {
        PersistenceProviderImpl.getInstance().checkTransaction(true);
        Collection<DisciplinePlaceDisciplineMapper> disciplineMappersForPlace = PersistenceProviderImpl.getInstance().getDisciplineMappersForPlace(place);
        for (DisciplinePlaceDisciplineMapper dpd : disciplineMappersForPlace) {
            Set<SquadScheduleItem> scheduleItemsForPlace = PersistenceProviderImpl.getInstance().getScheduleItemsForPlace(dpd);
            if (!scheduleItemsForPlace.isEmpty() && !Boolean.TRUE.equals(forceRemoveScheduleItem)) {
                throw new PersistenceException(KnownExceptions.DISC_PLACE_ASSIGNED_SCHEDULE_ITEM_P1, place.getName());
            }
            // delete schedule Items
            for (SquadScheduleItem scheduleItem : scheduleItemsForPlace) {
                // remove place from items but in case of removing disciplines from list the other disciplines must be marked as changed
                List<DisciplinePlaceDisciplineMapper> disciplinePlaces = scheduleItem.getDisciplinePlace();
                if (disciplinePlaces.remove(dpd)) {
                    markDisciplinesAsChanged(dpd, disciplinePlaces);
                }
                if (disciplinePlaces.isEmpty()) { // items without any remaining place are removed
                    PersistenceProviderImpl.getInstance().removeScheduleItem(scheduleItem);
                }
            }
            PersistenceProviderImpl.getInstance().removeObject(dpd);
        }
        PersistenceProviderImpl.getInstance().removeObject(place);
    }

    /**
     * Marks the discipline of the removed mapping and every discipline still listed on the shared
     * item as changed since auto distribution.
     */
    private void markDisciplinesAsChanged(DisciplinePlaceDisciplineMapper dpd, List<DisciplinePlaceDisciplineMapper> disciplinePlaces) {
        dpd.getDiscipline().setChangedSinceAutoDistribution();
        for (DisciplinePlaceDisciplineMapper otherPlace : disciplinePlaces) {
            otherPlace.getDiscipline().setChangedSinceAutoDistribution();
        }
    }

    @Override
    @WebMethod(action = "http://www.meetsoft.example/MeetSoft/Junior/assignHeatsToPlace")
    @RequestWrapper(localName = "assignHeatsToPlace", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.AssignHeatsToPlace")
    @ResponseWrapper(localName = "assignHeatsToPlaceResponse", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.AssignHeatsToPlaceResponse")
    public void assignHeatsToPlace(
            @WebParam(name = "placeOfDisciplineId", targetNamespace = "")
            int placeOfDisciplineId,
            @WebParam(name = "heatNo", targetNamespace = "")
            java.util.List<java.math.BigInteger> heatNo
    ) throws de.daltalix.exceptions.ApjRuntimeException {
        // Moves heats to one place mapping of a discipline. A heat the mapping already has is left
        // alone. Otherwise it is removed from every mapping of the same discipline in that
        // discipline's schedule items, then added here. For example, heat 3 on mapping X assigned
        // to Y ends with only Y holding 3. The discipline is marked changed even when no heat
        // moves.
        PersistenceProviderImpl.getInstance().beginTransaction(false);
        try {
            DisciplinePlaceDisciplineMapper place = PersistenceProviderImpl.getInstance().
                    getDataBaseObjectById(new ID(placeOfDisciplineId), DisciplinePlaceDisciplineMapper.class);
            place.getDiscipline().setChangedSinceAutoDistribution();
            Set<SquadScheduleItem> scheduleItemsForDisc = PersistenceProviderImpl.getInstance().getScheduleItemsForDiscipline(place.getDiscipline());
            for (BigInteger heat : heatNo) {
                // Kept as an Integer so that remove on getHeats takes the value rather than a
                // position if it returns a List.
                Integer heatNumber = heat.intValue();
                if (!place.getHeats().contains(heatNumber)) {
                    for (SquadScheduleItem scheduleItem : scheduleItemsForDisc) {
                        for (DisciplinePlaceDisciplineMapper otherPlacesForDisc : scheduleItem.getDisciplinePlace()) {
                            if (otherPlacesForDisc.getDiscipline().getId().equals(place.getDiscipline().getId())) {
                                otherPlacesForDisc.getHeats().remove(heatNumber);
                            }
                        }
                    }
                    place.getHeats().add(heatNumber);
                }
            }
            PersistenceProviderImpl.getInstance().commitTransaction();
        } catch (Exception e) { // abort all changes 
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new de.daltalix.exceptions.ApjRuntimeException(e);
        }
    }

    @Override
    @WebMethod(action = "http://www.meetsoft.example/MeetSoft/Junior/createDisciplineGroup")
    @WebResult(name = "DisciplineGroup", targetNamespace = "")
    @RequestWrapper(localName = "createDisciplineGroup", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.CreateDisciplineGroup")
    @ResponseWrapper(localName = "createDisciplineGroupResponse", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.CreateDisciplineGroupResponse")
    public de.daltalix.daltalix.junior.DisciplineGroupType createDisciplineGroup(
            @WebParam(name = "Disciplines", targetNamespace = "")
            java.util.List<java.lang.Integer> disciplines,
            @WebParam(name = "DisciplineGroupInfo", targetNamespace = "")
            de.daltalix.daltalix.junior.DisciplineGroupInfoDataType disciplineGroupInfo
    ) throws de.daltalix.exceptions.ApjRuntimeException {
        PersistenceProviderImpl.getInstance().beginTransaction(false); // start new Transaction
        try {
            Collection<Disciplin> discs = getDiscByIds(disciplines);
            // Disciplines are resolved first, so an unknown id aborts before the group exists. The
            // group's constraints are copied after creation.
            DisciplineGroup discGroup = PersistenceProviderImpl.getInstance().createDisciplineGroup(discs, disciplineGroupInfo.isStartRecommended());
            setDisciplineGroupConstraints(disciplineGroupInfo, discGroup);
            DisciplineGroupType result = discGroup.getSoapType();
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
            return result;
        } catch (Exception e) { // abort all changes 
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new de.daltalix.exceptions.ApjRuntimeException(e);
        }
    }

    /**
     * Copies the team, male and female participant ranges; a group has no attempt range, unlike
     * setDisciplineConstraints.
     */
    private void setDisciplineGroupConstraints(DisciplineGroupInfoDataType disciplinGroupInfo, DisciplineGroup discGrp) {
        convertConstraint(disciplinGroupInfo.getTeamParticipantsConstraints(), discGrp.getTeamPartConstraints());
        convertConstraint(disciplinGroupInfo.getMaleParticipantsConstraints(), discGrp.getMaleParticipantsConstraints());
        convertConstraint(disciplinGroupInfo.getFemaleParticipantsConstraints(), discGrp.getFemaleParticipantsConstraints());
    }

    @Override
    @WebMethod(action = "http://www.meetsoft.example/MeetSoft/Junior/setScheduleItemPrinted")
    @RequestWrapper(localName = "setScheduleItemPrinted", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.SetScheduleItemPrinted")
    @ResponseWrapper(localName = "setScheduleItemPrintedResponse", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.SetScheduleItemPrintedResponse")
    public void setScheduleItemPrinted(
            @WebParam(name = "scheduleItemId", targetNamespace = "")
            int scheduleItemId,
            @WebParam(name = "printed", targetNamespace = "")
            boolean printed
    ) throws de.daltalix.exceptions.ApjRuntimeException {
        PersistenceProviderImpl.getInstance().beginTransaction(false); // start new Transaction
        try {
            SquadScheduleItem scheduleItem = PersistenceProviderImpl.getInstance().getDataBaseObjectById(new ID(scheduleItemId), SquadScheduleItem.class);
            if (scheduleItem == null) {
                throw new PersistenceException(KnownExceptions.SCHEDULE_ITEM_NOT_FOUND);
            }
            // Only the printed flag changes; an unknown item id aborts with
            // SCHEDULE_ITEM_NOT_FOUND.
            scheduleItem.setPrinted(printed);
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
        } catch (Exception e) { // abort all changes 
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new de.daltalix.exceptions.ApjRuntimeException(e);
        }
    }

    @Override
    @WebMethod(action = "http://www.meetsoft.example/MeetSoft/Junior/modifyScheduleSettings")
    @RequestWrapper(localName = "modifyScheduleSettings", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.ModifyScheduleSettings")
    @ResponseWrapper(localName = "modifyScheduleSettingsResponse", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.ModifyScheduleSettingsResponse")
    public void modifyScheduleSettings(
            int competitionId,
            boolean scheduleDisabled,
            XMLGregorianCalendar scheduleStart,
            XMLGregorianCalendar scheduleEnd
    ) throws de.daltalix.exceptions.ApjRuntimeException {
        // start new Transaction
        PersistenceProviderImpl.getInstance().beginTransaction(false);
        try {
            Competition comp = PersistenceProviderImpl.getInstance().getDataBaseObjectById(new ID(competitionId), Competition.class);
            if (comp == null) {
                throw new PersistenceException(KnownExceptions.COMPETITION_NOT_FOUND);
            }
            // Only an actual toggle of scheduleDisabled marks every discipline of the competition
            // as changed since auto distribution. Setting the same value again does not.
            if (comp.isScheduleDisabled() != scheduleDisabled) {
                comp.setScheduleDisabled(scheduleDisabled);
                PersistenceProviderImpl.getInstance().getDatabaseObjects(Disciplin.class, comp).forEach(d -> d.setChangedSinceAutoDistribution());
            }
            // Start and end are replaced on every call, null included, before any validation.
            comp.setScheduleStart(DateTool.toTime(scheduleStart));
            comp.setScheduleEnd(DateTool.toTime(scheduleEnd));
            final Date start = comp.getScheduleStart();
            final Date end = comp.getScheduleEnd();
            // When both bounds are set, the start must lie strictly before the end. A range from
            // 9:00 to 9:00 throws INVALID_SCHEDULE_RANGE, and a missing bound skips this check.
            if ((start != null) && (end != null) && (!start.before(end))) {
                throw new PersistenceException(KnownExceptions.INVALID_SCHEDULE_RANGE);
            }
            // Every existing schedule item must still fit the new range. A failing item aborts the
            // call, and the rollback restores the old settings.
            checkScheduleInRange(comp);
            // approve all changes
            PersistenceProviderImpl.getInstance().commitTransaction();
        } catch (Exception e) {
            // abort all changes 
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new de.daltalix.exceptions.ApjRuntimeException(e);
        }
    }

    /**
     * Asks each schedule item of the competition to check itself against the competition's current
     * start and end, which may be null.
     */
    private void checkScheduleInRange(Competition comp) throws PersistenceException {
        PersistenceProviderImpl.getInstance().checkTransaction(false);
        Set<SquadScheduleItem> scheduleItemsForComp = PersistenceProviderImpl.getInstance().getScheduleItemsForComp(comp);
        for (SquadScheduleItem scheduleItem : scheduleItemsForComp) {
            scheduleItem.checkScheduleItemInRange(comp.getScheduleStart(), comp.getScheduleEnd());
        }
    }

    @Override
    @WebMethod(action = "http://www.meetsoft.example/MeetSoft/Junior/modifyDisciplineParticipantsDistributionSettings")
    @RequestWrapper(localName = "modifyDisciplineParticipantsDistributionSettings", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.ModifyDisciplineParticipantsDistributionSettings")
    @ResponseWrapper(localName = "modifyDisciplineParticipantsDistributionSettingsResponse", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/", className = "de.daltalix.daltalix.junior.ModifyDisciplineParticipantsDistributionSettingsResponse")
    public void modifyDisciplineParticipantsDistributionSettings(
            @WebParam(name = "disciplineId", targetNamespace = "")
            int disciplineId,
            @WebParam(name = "settings", targetNamespace = "")
            de.daltalix.daltalix.junior.DisciplineDistributionSettingsType settings
    ) throws de.daltalix.exceptions.ApjRuntimeException {
        PersistenceProviderImpl.getInstance().beginTransaction(false);
        try {
            Disciplin discipline = PersistenceProviderImpl.getInstance().getDataBaseObjectById(new ID(disciplineId), Disciplin.class);
            if (discipline == null) {
                throw new PersistenceException(KnownExceptions.DISC_ID_NOT_FOUND);
            }
            // The persistence layer reports through the holder whether any distribution setting
            // changed. Only then is the discipline marked changed since auto distribution.
            Holder<Boolean> changed = new Holder<>();
            PersistenceProviderImpl.getInstance().setDisciplineParticipantDistribution(discipline, settings.isGenderGroup(),
                    settings.isTeamGroup(), settings.isAgeClassGroup(), settings.isFillFastedHeats(), settings.getSorting(), changed);
            if (changed.value) {
                discipline.setChangedSinceAutoDistribution();
            }
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
        } catch (Exception e) { // abort all changes 
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new de.daltalix.exceptions.ApjRuntimeException(e);
        }
    }
}
