/*
 * Builds one JAXB root object that lists a competition and all objects tied to it, gathered kind
 * by kind through the persistence provider, and marshals it. Import unmarshals such a root and
 * stores everything again. Export and import share getObjects, which fixes the order of the kinds,
 * and the reflective helpers that find each entity's @Id field. File ids serve only to match UI
 * infos to their objects: a map from file id to object carries the UI infos over to the ids the
 * objects get when stored.
 */
package de.daltalix.junior.persistence.jaxb;

import de.daltalix.daltalix.junior.ImportWarningType;
import de.daltalix.exceptions.KnownExceptions;
import de.daltalix.junior.persistence.AgeClass;
import de.daltalix.junior.persistence.Athlete;
import de.daltalix.junior.persistence.Club;
import de.daltalix.junior.persistence.Competition;
import de.daltalix.junior.persistence.DiscListMapper;
import de.daltalix.junior.persistence.Disciplin;
import de.daltalix.junior.persistence.DisciplinList;
import de.daltalix.junior.persistence.DisciplineGroup;
import de.daltalix.junior.persistence.DisciplinePlace;
import de.daltalix.junior.persistence.DisciplinePlaceDisciplineMapper;
import de.daltalix.junior.persistence.GlobalParameter;
import de.daltalix.junior.persistence.ID;
import de.daltalix.junior.persistence.ParticipantsSettings;
import de.daltalix.junior.persistence.Registration;
import de.daltalix.junior.persistence.Result;
import de.daltalix.junior.persistence.ResultAggregator;
import de.daltalix.junior.persistence.ResultMapper;
import de.daltalix.junior.persistence.Squad;
import de.daltalix.junior.persistence.SquadScheduleItem;
import de.daltalix.junior.persistence.Team;
import de.daltalix.junior.persistence.UiInfo;
import de.daltalix.junior.persistence.core.PersistenceException;
import de.daltalix.junior.persistence.core.PersistenceProviderImpl;

import jakarta.persistence.Id;
import jakarta.servlet.ServletContext;
import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.ws.Holder;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The XML file of a competition: the competition with everything that belongs to it, written and
 * read through the JAXB mapping of the entities, in which objects refer to each other by their
 * ids. A template leaves out the participants (clubs, teams, athletes) with their discipline
 * lists, registrations and results. Reading a file stores its objects as a new competition with
 * new ids; UI infos follow the objects they belong to.
 */
@XmlRootElement(name = "CompetitionFile")
@XmlAccessorType(XmlAccessType.FIELD)
public class XmlCompetition {

    /**
     * The version of the file format, written into every file.
     */
    private static final String FORMAT_VERSION = "1";

    /**
     * Set by an import: whether the file was written in another format version.
     */
    public enum VersionWarning {
        NONE,
        OTHER_VERSION;

        /**
         * null when there is nothing to warn about.
         */
        public ImportWarningType getSoapType() {
            // The returned object carries no details of the warning beyond its existence.
            return this == NONE ? null : new ImportWarningType();
        }
    }

    /**
     * Built once and shared by all exports and imports; getContext guards the lazy creation.
     */
    private static JAXBContext context;

    /**
     * Null in a file that has no version attribute, which an import reports as another version.
     */
    @XmlAttribute
    private String version;

    @XmlAttribute
    private boolean template;

    /**
     * Has no XmlElement annotation, so with field access it is written under its field name.
     */
    private Competition competition;

    /**
     * Each list is written as repeated elements of the given name, one per entity, with no wrapper
     * element.
     */
    @XmlElement(name = "globalParameter")
    private List<GlobalParameter> globalParameters = new ArrayList<>();

    @XmlElement(name = "ageClass")
    private List<AgeClass> ageClasses = new ArrayList<>();

    @XmlElement(name = "club")
    private List<Club> clubs = new ArrayList<>();

    @XmlElement(name = "squad")
    private List<Squad> squads = new ArrayList<>();

    @XmlElement(name = "team")
    private List<Team> teams = new ArrayList<>();

    @XmlElement(name = "athlete")
    private List<Athlete> athletes = new ArrayList<>();

    @XmlElement(name = "disciplin")
    private List<Disciplin> disciplines = new ArrayList<>();

    @XmlElement(name = "participantsSettings")
    private List<ParticipantsSettings> participantsSettings = new ArrayList<>();

    @XmlElement(name = "disciplineGroup")
    private List<DisciplineGroup> disciplineGroups = new ArrayList<>();

    @XmlElement(name = "disciplinePlace")
    private List<DisciplinePlace> disciplinePlaces = new ArrayList<>();

    @XmlElement(name = "disciplinePlaceMapper")
    private List<DisciplinePlaceDisciplineMapper> disciplinePlaceMappers = new ArrayList<>();

    @XmlElement(name = "scheduleItem")
    private List<SquadScheduleItem> scheduleItems = new ArrayList<>();

    @XmlElement(name = "resultAggregator")
    private List<ResultAggregator> resultAggregators = new ArrayList<>();

    @XmlElement(name = "disciplinList")
    private List<DisciplinList> disciplinLists = new ArrayList<>();

    @XmlElement(name = "discListMapper")
    private List<DiscListMapper> discListMappers = new ArrayList<>();

    @XmlElement(name = "registration")
    private List<Registration> registrations = new ArrayList<>();

    @XmlElement(name = "result")
    private List<Result> results = new ArrayList<>();

    @XmlElement(name = "resultMapper")
    private List<ResultMapper> resultMappers = new ArrayList<>();

    @XmlElement(name = "uiInfo")
    private List<UiInfo> uiInfos = new ArrayList<>();

    /**
     * Synchronized so that two first calls at the same time cannot both build a context; the
     * JAXBContext is shared across threads, while a new marshaller or unmarshaller is made for
     * each call.
     */
    private static synchronized JAXBContext getContext() throws JAXBException {
        if (context == null) {
            context = JAXBContext.newInstance(XmlCompetition.class);
        }
        return context;
    }

    /**
     * Writes the competition as UTF-8 XML. The servlet context is not needed.
     */
    public static void exportCompetition(OutputStream os, Competition competition, boolean asTemplate, ServletContext servletContext)
            throws PersistenceException, JAXBException, ReflectiveOperationException {
        PersistenceProviderImpl ppi = PersistenceProviderImpl.getInstance();
        ppi.checkTransaction(false);
        XmlCompetition file = new XmlCompetition();
        file.version = FORMAT_VERSION;
        file.template = asTemplate;
        file.competition = competition;
        // Kinds tied directly to the competition are read by competition; the kinds that hang off
        // a discipline are collected per discipline of the file.
        file.globalParameters.addAll(ppi.getDatabaseObjects(GlobalParameter.class, competition));
        file.ageClasses.addAll(ppi.getDatabaseObjects(AgeClass.class, competition));
        file.squads.addAll(ppi.getDatabaseObjects(Squad.class, competition));
        file.disciplines.addAll(ppi.getDatabaseObjects(Disciplin.class, competition));
        Set<Long> groupIds = new HashSet<>();
        for (Disciplin disc : file.disciplines) {
            ParticipantsSettings settings = ppi.getParticipantsSettings(disc);
            if (settings != null) {
                file.participantsSettings.add(settings);
            }
            // A group holds several disciplines and is written once.
            for (DisciplineGroup group : ppi.getGroupsForDisciplin(disc)) {
                // The set holds the ids of groups already written; a group of disciplines 5 and 6
                // is found for both but added only for 5.
                if (groupIds.add(group.getId().getValue())) {
                    file.disciplineGroups.add(group);
                }
            }
        }
        file.disciplinePlaces.addAll(ppi.getDatabaseObjects(DisciplinePlace.class, competition));
        file.disciplinePlaceMappers.addAll(ppi.getDisciplineMappersForComp(competition));
        file.scheduleItems.addAll(ppi.getScheduleItemsForComp(competition));
        file.resultAggregators.addAll(ppi.getDatabaseObjects(ResultAggregator.class, competition));
        if (!asTemplate) {
            file.clubs.addAll(ppi.getDatabaseObjects(Club.class, competition));
            file.teams.addAll(ppi.getTeamsOfCompetition(competition));
            file.athletes.addAll(ppi.getDatabaseObjects(Athlete.class, competition));
            // A second pass over the disciplines, since these kinds are written only for a full
            // export.
            for (Disciplin disc : file.disciplines) {
                file.disciplinLists.addAll(ppi.getDisciplinList(disc));
                file.discListMappers.addAll(ppi.getDiscListMappers(disc));
                file.registrations.addAll(ppi.getRegistrations(disc));
                file.results.addAll(ppi.getResults(disc));
                file.resultMappers.addAll(ppi.getResultMappers(disc));
            }
        }
        // Ids of every object going into the file, used to choose the UI infos; reading the id
        // reflectively works alike for every entity kind.
        Set<Long> ids = new HashSet<>();
        for (Object object : file.getObjects()) {
            ids.add(getIdValue(object));
        }
        // A UI info goes with its object; one whose value names an object that is left out (in a
        // template) stays behind.
        for (UiInfo info : ppi.getDatabaseObjects(UiInfo.class, true)) {
            // Thanks to the short-circuit, the value is parsed as a number only when it is marked
            // as an id; an info on squad 12 whose value 40 is an id is written only if object 40
            // is in the file too.
            if (ids.contains(info.getAssociatedId()) && (!info.isValueAsId() || ids.contains(Long.valueOf(info.getInfoValue())))) {
                file.uiInfos.add(info);
            }
        }
        Marshaller marshaller = getContext().createMarshaller();
        // UTF-8 is set explicitly and the output is indented, so the files stay readable in a text
        // editor.
        marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        marshaller.marshal(file, os);
    }

    /**
     * Stores the competition of the file as a new one, with the given name and date where they are
     * not null. A competition of the same name and date must not exist yet. The servlet context is
     * not needed.
     */
    public static Competition importCompetition(InputStream is, String name, Date date, ServletContext servletContext,
            Holder<VersionWarning> versionWarning) throws PersistenceException, JAXBException, ReflectiveOperationException {
        PersistenceProviderImpl ppi = PersistenceProviderImpl.getInstance();
        ppi.checkTransaction(true);
        XmlCompetition file = (XmlCompetition) getContext().createUnmarshaller().unmarshal(is);
        // Any version text other than the current one, a missing one included, gives
        // OTHER_VERSION; the import still goes on.
        versionWarning.value = FORMAT_VERSION.equals(file.version) ? VersionWarning.NONE : VersionWarning.OTHER_VERSION;
        Competition competition = file.competition;
        // The renaming happens before the duplicate check, so the check compares the final name
        // and date through Competition.equals, and a file can be imported again under a new name.
        if (name != null) {
            competition.setName(name);
        }
        if (date != null) {
            competition.setDate(date);
        }
        if (ppi.getDatabaseObjects(Competition.class, false).contains(competition)) {
            throw new PersistenceException(KnownExceptions.ITEM_ALREADY_EXISTS_P1, competition.getName());
        }
        // The objects are stored with id 0, so that they get new ids; the references among them
        // are already resolved.
        Map<Long, Object> objectsByFileId = new HashMap<>();
        // getObjects puts the competition first, so it is stored before the objects that refer to
        // it.
        for (Object object : file.getObjects()) {
            // The file id must be read before it is reset; the map keeps the object itself, so
            // later lookups see the id the object gets when stored.
            objectsByFileId.put(getIdValue(object), object);
            setIdValue(object, 0L);
            ppi.persistObject(object);
        }
        // Trace: an info on file object 17 whose value 23 is an id, with those objects stored as
        // 105 and 110, becomes a new info on 105 with value 110; the file's info object itself is
        // not stored.
        for (UiInfo info : file.uiInfos) {
            String value = info.getInfoValue();
            if (info.isValueAsId()) {
                value = String.valueOf(getIdValue(objectsByFileId.get(Long.valueOf(value))));
            }
            UiInfo newInfo = new UiInfo(info.getInfoKey(), new ID(getIdValue(objectsByFileId.get(info.getAssociatedId()))));
            newInfo.setValue(value, info.isValueAsId());
            ppi.persistObject(newInfo);
        }
        return competition;
    }

    /**
     * All stored objects of the file but the UI infos, the competition first.
     */
    private List<Object> getObjects() {
        // The competition leads and the lists follow in a fixed order; uiInfos stay out because
        // import rebuilds them through the id map.
        List<Object> objects = new ArrayList<>();
        objects.add(competition);
        for (Collection<?> list : List.of(globalParameters, ageClasses, clubs, squads, teams, athletes, disciplines,
                participantsSettings, disciplineGroups, disciplinePlaces, disciplinePlaceMappers, scheduleItems,
                resultAggregators, disciplinLists, discListMappers, registrations, results, resultMappers)) {
            objects.addAll(list);
        }
        return objects;
    }

    private static Field getIdField(Class<?> entityClass) {
        // Walks up from the class through its superclasses, since the @Id field may be declared in
        // a parent, as in CupItem; the first annotated field found wins.
        for (Class<?> c = entityClass; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Id.class)) {
                    // Id fields are private, so access must be opened before get or set.
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        // Reached only for an object with no @Id field anywhere in its class chain.
        throw new IllegalArgumentException("No id in " + entityClass.getName());
    }

    private static long getIdValue(Object entity) throws ReflectiveOperationException {
        return (Long) getIdField(entity.getClass()).get(entity);
    }

    private static void setIdValue(Object entity, long id) throws ReflectiveOperationException {
        // The long is boxed to a Long for the reflective set, so the id field must be of type
        // Long.
        getIdField(entity.getClass()).set(entity, id);
    }
}
