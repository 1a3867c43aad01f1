/*
 * Parses the portal's JSON. For each competition entry it finds the age class by external id and
 * imports each of its teams through importTeam. importTeam resolves the school's club, reuses or
 * makes the team, stores the UI infos, matches or makes the athletes, and then registers them per
 * discipline start. This order matters, because the registrations look up the team and athletes
 * made earlier. Everything runs in the caller's transaction, and a missing age class, discipline
 * or athlete throws PersistenceException and stops the import at that point. The public static
 * helpers let other code build the same external ids and read back the stored contact text.
 */
package de.daltalix.interfaces.jtfo;

import de.daltalix.exceptions.KnownExceptions;
import de.daltalix.interfaces.APJExternalParticipantImportInterface;
import de.daltalix.junior.persistence.AgeClass;
import de.daltalix.junior.persistence.Athlete;
import de.daltalix.junior.persistence.Club;
import de.daltalix.junior.persistence.Competition;
import de.daltalix.junior.persistence.Disciplin;
import de.daltalix.junior.persistence.ExternalCompetitionSystemMapable;
import de.daltalix.junior.persistence.Gender;
import de.daltalix.junior.persistence.ID;
import de.daltalix.junior.persistence.Registration;
import de.daltalix.junior.persistence.Team;
import de.daltalix.junior.persistence.core.PersistenceException;
import de.daltalix.junior.persistence.core.PersistenceProviderImpl;
import de.daltalix.junior.persistence.cup.Cup;
import de.daltalix.junior.persistence.cup.CupAthlete;
import de.daltalix.junior.persistence.cup.CupTeam;
import de.daltalix.junior.tools.StringTools;
import de.daltalix.webclient.businesslogic.CompetitionImportLogic;
import de.daltalix.webclient.businesslogic.classes.GeoRegion;
import de.daltalix.webclient.rest.portal.generated.model.DisziplinStart;
import de.daltalix.webclient.rest.portal.generated.model.Person;
import de.daltalix.webclient.rest.portal.generated.model.Starter;
import de.daltalix.webclient.rest.portal.generated.model.WettkampfMeldung;
import de.daltalix.webclient.rest.services.classes.InfoKey;

import jakarta.servlet.ServletContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tools.jackson.core.type.TypeReference;
import tools.jackson.databind.DeserializationFeature;
import tools.jackson.databind.ObjectMapper;
import tools.jackson.databind.json.JsonMapper;

/**
 * Imports the registrations of the competition portal (JTFO format 1.0): a JSON list of
 * WettkampfMeldung, one per portal competition, which is the age class with the external id
 * "JTFO_" + wettkampfId. Each entry of its mannschaften is a team registration:
 *
 * <pre>
 * {"id": 501, "name": "Gymnasium Nord I",
 *  "schule": {"name": "Gymnasium Nord", "region": {"id": "...", "displayName": "..."}},
 *  "weitereSchulen": ["Realschule Süd"],
 *  "verantwortlichePerson": {Person}, "betreuer": {Person},
 *  "teilnehmende": [{"id": 9001, "vorname": "Ida", "nachname": "Berg", "geschlecht": "w", "jahrgang": 2011}],
 *  "starts": [{DisziplinStart}]}
 * </pre>
 *
 * The school becomes the club of the team's athletes; the persons, the further schools and the
 * school's region are kept as UI infos. Each starter of a start registers its athletes for the
 * discipline with the external id getExtDiscId(wettkampf, disziplin); in a team discipline the
 * starter's position (from 1) is its starter index. Teams and athletes already in the competition
 * (same external id) are kept, and a kept team's registrations are replaced, so that importing
 * with the policy ADD adds what is new.
 */
public class ParticipantImportJTFO1_0 implements APJExternalParticipantImportInterface {

    private static final String ID_PREFIX = "JTFO_";
    /**
     * getPersonContact writes contacts with these three strings and getPersonPhone splits them
     * again. Changing one stops stored contacts from being read back.
     */
    private static final String PHONE_PREFIX = "Tel.: ";
    private static final String MAIL_PREFIX = "Mail: ";
    private static final String CONTACT_SEPARATOR = ", ";
    /**
     * Person keys passed to InfoKey to build the name and contact keys of a team's UI infos.
     */
    private static final String TEAM_RESPONSIBLE_PERSON = "Team_ResponsiblePerson";
    private static final String TEAM_COACH = "Team_Coach";
    /**
     * The UI info key under which a newly made club stores its region as JSON.
     */
    private static final String CLUB_GEO_REGION = "geoRegion";

    /**
     * ACCEPT_SINGLE_VALUE_AS_ARRAY reads a lone object or value where a list is expected, such as
     * one WettkampfMeldung not wrapped in an array. Unknown properties are skipped, so extra
     * portal fields do not fail the import.
     */
    private static final ObjectMapper MAPPER = JsonMapper.builder()
            .enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .build();

    /**
     * These records mirror the JSON of one team registration. getMannschaften yields untyped
     * entries, and convertValue maps each onto Mannschaft by component name.
     */
    private record Schule(String name, GeoRegion region) {
    }

    private record Teilnehmer(Long id, String vorname, String nachname, String geschlecht, Integer jahrgang) {
    }

    private record Mannschaft(Long id, String name, Schule schule, List<String> weitereSchulen, Person verantwortlichePerson,
            Person betreuer, List<Teilnehmer> teilnehmende, List<DisziplinStart> starts) {
    }

    @Override
    public void importStream(String importStream, Competition competition, ServletContext servletContext) throws PersistenceException {
        PersistenceProviderImpl.getInstance().checkTransaction(true);
        // readValue declares no checked exception here, so malformed JSON escapes as an unchecked
        // Jackson exception rather than a PersistenceException.
        List<WettkampfMeldung> meldungen = MAPPER.readValue(importStream, new TypeReference<List<WettkampfMeldung>>() {
        });
        for (WettkampfMeldung meldung : meldungen) {
            String wkExtId = mapExternalId(meldung.getWettkampfId());
            // A wettkampfId of 12 gives "JTFO_12", which is searched among all age classes of the
            // competition.
            AgeClass ageClass = findExternal(PersistenceProviderImpl.getInstance().getDatabaseObjects(AgeClass.class, competition), wkExtId);
            if (ageClass == null) {
                // When this throws, teams of earlier entries have already been written in the
                // transaction.
                throw new PersistenceException(KnownExceptions.AGECLASS_ID_NOT_FOUND);
            }
            for (Object entry : meldung.getMannschaften()) {
                importTeam(MAPPER.convertValue(entry, Mannschaft.class), ageClass, wkExtId);
            }
        }
    }

    private void importTeam(Mannschaft mannschaft, AgeClass ageClass, String wkExtId) throws PersistenceException {
        PersistenceProviderImpl ppi = PersistenceProviderImpl.getInstance();
        Competition competition = ageClass.getCompetition();
        // Null without a school; the new athletes of this team then get no club.
        Club club = getClub(competition, mannschaft.schule());

        // The team is matched by portal team id only among this age class's teams; for example,
        // 501 gives "JTFO_501".
        Team team = findExternal(ppi.getTeamsOfAgeClass(ageClass), mapExternalId(mannschaft.id()));
        if (team == null) {
            team = new Team(mannschaft.name(), ageClass);
            team.setExternalCompetitionSystemId(mapExternalId(mannschaft.id()));
            ppi.persistObject(team);
            Cup.addItemToCups(CupTeam.class, team);
        } else {
            // A kept team loses all its registrations here and gets them back from its starts
            // below, so importing twice does not register twice.
            ppi.removeRegistrations(team);
        }
        // The team's soap id is the associated id of all its UI infos.
        int teamId = team.getId().getSoapId();
        setPersonUiInfos(TEAM_RESPONSIBLE_PERSON, mannschaft.verantwortlichePerson(), teamId);
        setPersonUiInfos(TEAM_COACH, mannschaft.betreuer(), teamId);
        if (mannschaft.weitereSchulen() != null) {
            // The further schools are numbered from 1: ["A", "B"] gives the keys for 1 and 2. An
            // empty name is not stored but still takes its number.
            int index = 1;
            for (String school : mannschaft.weitereSchulen()) {
                setUiInfo(CompetitionImportLogic.getAdditionalClubUiInfoKey(index++), school, teamId);
            }
        }

        // Keyed by portal id rather than external id, because starters list the portal ids of
        // their athletes.
        Map<Long, Athlete> athletesByPortalId = new HashMap<>();
        if (mannschaft.teilnehmende() != null) {
            // Athletes are matched only within this team, so a portal id already used in another
            // team gives a new athlete.
            Set<Athlete> teamAthletes = ppi.getAthletesOfTeam(team);
            for (Teilnehmer teilnehmer : mannschaft.teilnehmende()) {
                Athlete athlete = findExternal(teamAthletes, mapExternalId(teilnehmer.id()));
                // A kept athlete is not updated: its name, gender, year and club stay as they
                // were.
                if (athlete == null) {
                    athlete = new Athlete(competition, StringTools.trim(teilnehmer.vorname()), StringTools.trim(teilnehmer.nachname()),
                            mapGender(teilnehmer.geschlecht()), teilnehmer.jahrgang());
                    athlete.setExternalCompetitionSystemId(mapExternalId(teilnehmer.id()));
                    athlete.setClub(club);
                    ppi.persistObject(athlete);
                    athlete.setTeam(team, false);
                    Cup.addItemToCups(CupAthlete.class, athlete);
                    // Adding the new athlete to the pool means a repeated participant id in the
                    // same list reuses it instead of making a second athlete.
                    teamAthletes.add(athlete);
                }
                athletesByPortalId.put(teilnehmer.id(), athlete);
            }
        }

        if (mannschaft.starts() != null) {
            List<Disciplin> disciplines = ppi.getDisciplinsForAgeClass(ageClass);
            for (DisziplinStart start : mannschaft.starts()) {
                // For example, "JTFO_12" and disziplinId 34 give "JTFO_12/JTFO_34", which is
                // looked up among this age class's disciplines only.
                String discExtId = getExtDiscId(wkExtId, mapExternalId(start.getDisziplinId()));
                Disciplin disc = findExternal(disciplines, discExtId);
                if (disc == null) {
                    throw new PersistenceException(KnownExceptions.DISC_ID_NOT_FOUND);
                }
                // All athletes of one starter share its index: in a team discipline, the second
                // starter's athletes get 2. In other disciplines the index is null.
                int starterIndex = 1;
                for (Starter starter : start.getStarter()) {
                    for (Long portalId : starter.getTeilnehmer()) {
                        Athlete athlete = athletesByPortalId.get(portalId);
                        // A starter naming a participant outside this team's list aborts the
                        // import.
                        if (athlete == null) {
                            throw new PersistenceException(KnownExceptions.ATHLETE_ID_NOT_FOUND);
                        }
                        ppi.persistObject(new Registration(disc, athlete, team, disc.isTeamResult() ? starterIndex : null));
                    }
                    starterIndex++;
                }
                disc.setChangedSinceAutoDistribution();
            }
        }
    }

    /**
     * The club of the school's name in the competition, made if there is none yet (with an empty
     * comment: the lists print it and cannot take null); null without a school.
     */
    private Club getClub(Competition competition, Schule schule) throws PersistenceException {
        // There is no club when there is no school or when its name trims to null.
        if (schule == null || StringTools.trim(schule.name()) == null) {
            return null;
        }
        PersistenceProviderImpl ppi = PersistenceProviderImpl.getInstance();
        String name = StringTools.trim(schule.name());
        for (Club club : ppi.getDatabaseObjects(Club.class, competition)) {
            // Exact, case-sensitive comparison of the trimmed name; the first matching club wins.
            if (name.equals(club.getName())) {
                return club;
            }
        }
        Club club = new Club(name, "", competition);
        ppi.persistObject(club);
        // The region is stored only for a club made here; nothing is written for an existing club.
        if (schule.region() != null) {
            setUiInfo(CLUB_GEO_REGION, MAPPER.writeValueAsString(schule.region()), club.getId().getSoapId());
        }
        return club;
    }

    private void setPersonUiInfos(String personKey, Person person, int teamId) throws PersistenceException {
        if (person == null) {
            return;
        }
        // InfoKey derives both keys from the team id and the person key.
        setUiInfo(InfoKey.getNameKey(teamId, personKey).getKey(), getPersonName(person), teamId);
        setUiInfo(InfoKey.getContactInfoKey(teamId, personKey).getKey(), getPersonContact(person), teamId);
    }

    /**
     * An empty value is not stored.
     */
    private void setUiInfo(String key, String value, int associatedId) throws PersistenceException {
        // This is why the "" that getPersonContact returns without phone and mail writes nothing.
        if (value != null && !value.isEmpty()) {
            PersistenceProviderImpl.getInstance().setUiInfo(key, value, new ID(associatedId), false);
        }
    }

    private static <T extends ExternalCompetitionSystemMapable> T findExternal(Iterable<T> items, String externalId) {
        // A linear scan that returns the first match. Calling equals on the sought id tolerates
        // items without an external id.
        for (T item : items) {
            if (externalId.equals(item.getExternalCompetitionSystemId())) {
                return item;
            }
        }
        return null;
    }

    /**
     * "m" and "w" (in any case) give male and female, anything else not specified.
     */
    private static Gender mapGender(String geschlecht) {
        // equalsIgnoreCase is false for null, so a missing gender gives NOT_SPECIFIED.
        if ("m".equalsIgnoreCase(geschlecht)) {
            return Gender.MALE;
        }
        if ("w".equalsIgnoreCase(geschlecht)) {
            return Gender.FEMALE;
        }
        return Gender.NOT_SPECIFIED;
    }

    /**
     * The external competition system id of a portal object: 123 gives "JTFO_123".
     */
    public static String mapExternalId(Long portalId) {
        // String concatenation turns a null id into "JTFO_null".
        return ID_PREFIX + portalId;
    }

    /**
     * The external id of a discipline, made of those of its portal competition and its portal
     * discipline: "JTFO_12" and "JTFO_34" give "JTFO_12/JTFO_34".
     */
    public static String getExtDiscId(String wettkampfExtId, String disziplinExtId) {
        return wettkampfExtId + "/" + disziplinExtId;
    }

    /**
     * First and last name, each trimmed; missing parts are left out.
     */
    public static String getPersonName(Person person) {
        String vorname = StringTools.trim(person.getVorname());
        String nachname = StringTools.trim(person.getNachname());
        // If both parts are missing the result is null, since nachname is then returned as it is;
        // " Ida " and "Berg" give "Ida Berg".
        if (vorname == null) {
            return nachname;
        }
        return nachname == null ? vorname : vorname + " " + nachname;
    }

    /**
     * "Tel.: mobile, Mail: email", leaving out a missing part; empty when both are missing.
     */
    private static String getPersonContact(Person person) {
        String mobile = StringTools.trim(person.getMobiltelefon());
        String email = StringTools.trim(person.getEmail());
        String result = "";
        if (mobile != null) {
            result += PHONE_PREFIX + mobile;
            // The separator goes in only when both parts exist: mobile "123" and email "x" give
            // "Tel.: 123, Mail: x", and email alone gives "Mail: x".
            if (email != null) {
                result += CONTACT_SEPARATOR;
            }
        }
        if (email != null) {
            result += MAIL_PREFIX + email;
        }
        return result;
    }

    /**
     * The phone number of contact data as the import stores them, null when there is none.
     */
    public static String getPersonPhone(String contact) {
        // Only text that starts with the phone prefix has a phone, so "Mail: x" alone gives null.
        if (contact == null || !contact.startsWith(PHONE_PREFIX)) {
            return null;
        }
        String phone = contact.substring(PHONE_PREFIX.length());
        // Cuts at ", Mail: ": "Tel.: 123, Mail: x" gives "123", while "Tel.: 123" keeps everything
        // after the prefix.
        int end = phone.indexOf(CONTACT_SEPARATOR + MAIL_PREFIX);
        return end < 0 ? phone : phone.substring(0, end);
    }
}
