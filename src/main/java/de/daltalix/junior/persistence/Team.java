package de.daltalix.junior.persistence;

import de.daltalix.daltalix.junior.TeamType;
import de.daltalix.exceptions.ApjRuntimeException;
import de.daltalix.exceptions.KnownExceptions;
import de.daltalix.junior.businessobjects.AbstractAthlete;
import de.daltalix.junior.businessobjects.AgeClassInterface;
import de.daltalix.junior.businessobjects.AgeClassSetable;
import de.daltalix.junior.businessobjects.TeamInterface;
import de.daltalix.junior.disciplinsetup.ParticipantAssignmentHelper;
import de.daltalix.junior.persistence.core.ApjDataBaseObjectWithCustomId;
import de.daltalix.junior.persistence.core.PersistenceException;
import de.daltalix.junior.persistence.core.PersistenceProviderImpl;
import de.daltalix.junior.persistence.jaxb.IDAdapter;
import de.daltalix.junior.tools.CharTool;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.config.CacheIsolationType;

/**
 * A team is part of an age class and is registered by adding athletes to it.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@Entity(name = "Team")
@Cache(isolation = CacheIsolationType.ISOLATED)
public class Team implements TeamInterface, ApjDataBaseObjectWithCustomId,
            AbstractAthlete, ExternalCompetitionSystemMapable, AgeClassSetable {

    @XmlAttribute
    @XmlID
    @XmlJavaTypeAdapter(IDAdapter.class)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    private Long id = 0l;

    @Override
    public ID getId() {
        return new ID(id);
    }

    public Team() {
    }

    /**
     * @param name
     * @param ageClass
     * @throws PersistenceException
     */
    public Team(String name, AgeClass ageClass) throws PersistenceException {
        this.ageClass = ageClass;
        setName(name);
        this.squad = null;
        this.squadOrderIndex = null;
        this.billingClub = null;
        // A custom id is only drawn when a competition can be found through the age class.
        // Otherwise it stays null.
        if (getCompetition() != null) {
            customId = getCompetition().generateNextCustomId(getClass());
        }
    }

    @XmlIDREF
    @ManyToOne
    @JoinColumn(name = "AC_ID")
    private AgeClass ageClass;

    @Column(name = "NAME")
    private String name;

    @XmlIDREF
    @ManyToOne
    @JoinColumn(name = "SQUAD_ID")
    private Squad squad;

    @Column(name = "SquadOrderIndex")
    private Integer squadOrderIndex;

    @XmlIDREF
    @ManyToOne
    @JoinColumn(name = "BILLINGCLUB_ID")
    private Club billingClub;

    @Column(name = "CUSTOM_ID")
    private Integer customId = null;

    @Column(name = "EXT_CS_ID")
    private String extCSId;

    @Override
    public Integer getCustomId() {
        return customId;
    }

    /**
     * creates the soaptype of the team
     * 
     * @return
     * @throws PersistenceException
     */
    public TeamType getSoapType() throws PersistenceException {
        return getSoapType(false);
    }

    /**
     * creates the soaptype of the team. With shortinfo the squad info and the
     * number of athletes are left out
     * 
     * @param shortinfo
     * @return
     * @throws PersistenceException
     */
    public TeamType getSoapType(boolean shortinfo) throws PersistenceException {
        PersistenceProviderImpl.getInstance().checkTransaction(false);
        TeamType tt = new TeamType();
        tt.setTeamId(getId().getSoapId());
        tt.setAgeClass(ageClass.getSoapType());
        tt.setName(name);
        tt.setExternalCompetitionSystemId(getExternalCompetitionSystemId());
        Club club = getBillingClub();
        if (club != null) {
            tt.setBillingClub(club.getSoapShortType());
        }
        // Short info still carries the squad id. Only the squad info and the athlete count are
        // left out.
        if (!shortinfo) {
            if (getSquad() != null) {
                tt.setSquadId(getSquad().getId().getSoapId());
                tt.setSquadInfo(getSquad().getInfoDataSoapType());
            }
            tt.setNoOfAthletes(PersistenceProviderImpl.getInstance().getAthleteCountOfTeam(this));
        } else if (getSquad() != null) {
            tt.setSquadId(getSquad().getId().getSoapId());
        }
        // The barcode is the custom id and can be null.
        tt.setBarcode(getCustomId());
        return tt;
    }

    public Club getBillingClub() {
        return billingClub;
    }

    public void setBillingClub(Club billingClub) throws PersistenceException {
        // A null club is accepted and clears the billing club. A club from another competition is
        // refused.
        if (billingClub != null && !billingClub.getCompetition().equals(getCompetition())) {
            throw new PersistenceException(KnownExceptions.TEAM_CLUB_COMPETITION_MISMATCH_P2, getName(), billingClub.getName());
        }
        this.billingClub = billingClub;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * This method ensures that there are no illegal characters in team name
     * 
     * @param name
     * @throws PersistenceException
     */
    @Override
    public void setName(String name) throws PersistenceException {
        // The cleaned name is stored, so getName can differ from the argument. A name that is null
        // or empty after cleaning is refused, and the old name stays.
        String cleanName = CharTool.removeIllegalChars(name);
        if (cleanName == null || "".equals(cleanName)) {
            throw new PersistenceException(KnownExceptions.EMPTY_TEAM_NAME);
        }
        this.name = cleanName;
    }

    public void setAgeClass(AgeClass ageClass) throws PersistenceException {
        // The competition is only checked when an age class was already set. The first assignment
        // accepts any age class, and the check compares against the competition of the current age
        // class.
        if (this.ageClass != null && !ageClass.getCompetition().equals(getCompetition())) {
            throw new PersistenceException(KnownExceptions.AGECLASS_TEAM_COMPETITION_MISMATCH_P2, ageClass.getName(), getName());
        }
        this.ageClass = ageClass;
    }

    @Override
    public Squad getSquad() {
        return squad;
    }

    public Integer getSquadOrderIndex() {
        // A missing index is reported as 0.
        if (squadOrderIndex == null) {
            return 0;
        } else {
            return squadOrderIndex;
        }
    }

    /**
     * checks if the number of team members is valid for the agecalsses
     * 
     * @return
     * @throws PersistenceException
     */
    public boolean checkNoOfTeamMembers() throws PersistenceException {
        AgeClass teamAgeClass = getAgeClass();
        // A team without an age class always passes.
        if (teamAgeClass == null) {
            return true;
        }
        PersistenceProviderImpl.getInstance().checkTransaction(false);
        Integer teamMembers = PersistenceProviderImpl.getInstance().getNoOfAthletesOfTeam(this);
        Integer minParticipants = teamAgeClass.getTeamPartConstraints().getMinValue();
        // A null bound means no limit. Both bounds are inclusive: with min 3 and max 5, teams of 3
        // to 5 members pass.
        if (minParticipants != null) {
            if (teamMembers < minParticipants) {
                return false;
            }
        }
        Integer maxParticipants = teamAgeClass.getTeamPartConstraints().getMaxValue();
        if (maxParticipants != null) {
            if (teamMembers > maxParticipants) {
                return false;
            }
        }
        return true;
    }

    /**
     * assigns a new squad to the teams
     * 
     * @param newSquad
     * @param index
     * @param forceRemoveAssignedResults
     * @return the old squad. if null there was no old squad.
     * @throws PersistenceException
     * @throws ApjRuntimeException
     */
    public Squad assignSquad(Squad newSquad, Integer index, boolean forceRemoveAssignedResults)
            throws PersistenceException, ApjRuntimeException {
        // The old squad is told first, while this.squad still holds it, and it is given the new
        // squad and the force flag.
        Squad oldSquad = this.squad;
        if (newSquad != null && !newSquad.getCompetition().equals(getCompetition())) {
            throw new PersistenceException(KnownExceptions.TEAM_SQUAD_COMPETITION_MISMATCH_P2,
                    getName(), newSquad.getName());
        }
        if (oldSquad != null) {
            oldSquad.teamRemovedEvent(this, newSquad, forceRemoveAssignedResults);
        }
        this.squad = newSquad;
        if (newSquad == null) {
            // With no squad the index becomes 0, not null.
            squadOrderIndex = 0;
        } else {
            // The index is stored before teamAddedEvent, so it is in place when the new squad is
            // told.
            setSquadOrderIndex(index);
            newSquad.teamAddedEvent(this);
        }
        return oldSquad;
    }

    /**
     * use this method just in special circumstances. Use "assignSquad()" to change
     * the order index value
     * 
     * @param newIndex
     */
    public void setSquadOrderIndex(Integer newIndex) {
        this.squadOrderIndex = newIndex;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Team) {
            // Equality goes by name and age class, not by id. Two stored teams with the same name
            // in the same age class are equal.
            if (!((Team) obj).getName().equals(name)) {
                return false;
            }
            if (ageClass != null) {
                if (!ageClass.equals(((Team) obj).getAgeClass())) {
                    return false;
                }
            } else {
                if (((Team) obj).getAgeClass() != null) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Equal teams always share a name, so hashing the name alone is consistent with equals.
        // Same-named teams in other age classes only share a bucket.
        return getName().hashCode();
    }

    public AgeClass getAgeClass() {
        return ageClass;
    }

    @Override
    public Competition getCompetition() {
        return getAgeClass().getCompetition();
    }

    /**
     * will be called if an athlete was removed from the team. We also need to take
     * care of the disciplin list that are distributed to the team
     * 
     * @throws PersistenceException
     */
    public void athleteRemovedEvent(Athlete athlete, Squad newSquad, boolean forceRemoveAssignedResults)
                throws PersistenceException {
        Set<DiscListMapper> disciplinList = PersistenceProviderImpl.getInstance()
                    .getDisciplinList(this, Optional.empty());
        for (DiscListMapper dlm : disciplinList) {
            if (dlm instanceof DiscListTeamMapper) {
                // The assigned athletes are copied, so the mapper's own list is only changed
                // through setAssignedAthletes.
                List<Athlete> assignedAthletes = new ArrayList<Athlete>(
                            ((DiscListTeamMapper) dlm).getAssignedAthletes());
                if (assignedAthletes.remove(athlete)) {
                    // ok, as athlete is removed check how many athletes are still
                    // assigned
                    if (assignedAthletes.isEmpty()) {
                        // we remove the disciplin list that has only that athlete
                        // assigned
                        Disciplin discipline = dlm.getDisciplineList().getDisciplin();
                        // Results are removed while the discipline list still exists. The list is
                        // removed next, and the discipline is then marked as changed.
                        ParticipantAssignmentHelper.removeAssignedResults$(this,
                                    dlm.getStarterIndex(),
                                    discipline,
                                    forceRemoveAssignedResults);
                        PersistenceProviderImpl.getInstance().removeDisciplinList(dlm.getDisciplineList());
                        discipline.setChangedSinceAutoDistribution();
                    } else {
                        ((DiscListTeamMapper) dlm).setAssignedAthletes(assignedAthletes);
                    }
                }
            }
        }

        // The squad is told only after the discipline lists of the team have been updated.
        if (getSquad() != null) {
            getSquad().teamAthleteRemovedEvent(this, athlete, newSquad, forceRemoveAssignedResults);
        }
    }

    /**
     * Both the JPA annotation and the Java keyword keep this flag out of storage. A team loaded
     * again starts with the flag false.
     */
    @Transient
    private transient boolean billingClubAutoSetup = false;

    /**
     * The squad is told before the billing club is worked out.
     */
    public void athleteAddedEvent(Athlete athlete) throws PersistenceException, ApjRuntimeException {
        if (getSquad() != null) {
            getSquad().teamAthleteAddedEvent(this, athlete);
        }
        determineBillingClub(athlete);
    }

    /**
     * determine the billing club of the team. If no billing club is set and If we
     * have only one club, we use this club We just modify a billing club when there
     * was no manual setting (billingClubAutoSetup is true).
     * If a second club was added we check which club has the most athletes assigned
     * - this club we use as the
     * billing club
     * 
     * @throws PersistenceException
     */
    private void determineBillingClub(Athlete athlete) throws PersistenceException {
        PersistenceProviderImpl.getInstance().checkTransaction(true);
        if (athlete.getClub() == null) {
            // don't take athletes without club into account
            return;
        }
        // Automatic mode is only switched on in this method, when an athlete with a club joins a
        // team that has no billing club and no other athlete. A billing club set by other means
        // leaves the mode off, and later athletes then never change it.
        if (billingClubAutoSetup) {
            Club curBillingClub = getBillingClub();
            if (curBillingClub != null) {
                if (!curBillingClub.equals(athlete.getClub())) {
                    // Clubs are counted over all athletes now in the team. The first put stores 1
                    // and hands back the earlier count, which is then raised and stored again. For
                    // clubs A, A, B the map ends as A=2, B=1.
                    Set<Athlete> athletesOfTeam = PersistenceProviderImpl.getInstance().getAthletesOfTeam(this);
                    Map<Club, Integer> clubCounter = new HashMap<Club, Integer>();
                    for (Athlete ath : athletesOfTeam) {
                        Club club = ath.getClub();
                        Integer oldValue = clubCounter.put(club, 1);
                        if (oldValue != null) {
                            oldValue++;
                            clubCounter.put(club, oldValue);
                        }
                    }
                    // Athletes without a club are counted under the null key, which is dropped
                    // here so it can never win.
                    clubCounter.remove(null);
                    // So we try to find the club with the most athletes
                    Club maxClub = null;
                    Integer maxCount = 0;
                    // The comparison is strict, so on a tie the club met first in HashMap
                    // iteration order wins. If no athlete has a club, maxClub stays null and the
                    // billing club is cleared.
                    for (Map.Entry<Club, Integer> entry : clubCounter.entrySet()) {
                        if (entry.getValue() > maxCount) {
                            maxCount = entry.getValue();
                            maxClub = entry.getKey();
                        }
                    }
                    setBillingClub(maxClub);
                }
            } else {
                setBillingClub(athlete.getClub());
            }
        } else {
            if (getBillingClub() == null) {
                Set<Athlete> athletesOfTeam = PersistenceProviderImpl.getInstance().getAthletesOfTeam(this);
                // The new athlete is taken out, so an empty set means no other athlete is in the
                // team.
                athletesOfTeam.remove(athlete);
                if (athletesOfTeam.isEmpty()) {
                    // seems to be first athlete... So easiest case -> make athletes club
                    // the billing club
                    // And system is in auto mode
                    billingClubAutoSetup = true;
                    setBillingClub(athlete.getClub());
                }
            }
        }
    }

    @Override
    public Team getTeam() {
        return this;
    }

    @Override
    public Set<AgeClassInterface> getAgeClasses() throws PersistenceException {
        HashSet<AgeClassInterface> result = new HashSet<AgeClassInterface>();
        result.add(getAgeClass());
        // Without an age class the set is empty rather than holding null.
        result.remove(null);
        return result;
    }

    /**
     * checks if a team meets the minimum numbers of male and female members
     * defined in the agecalss. Members without gender information are ignored.
     * 
     * @return
     * @throws PersistenceException
     */
    public boolean checkGenderMix() throws PersistenceException {
        Collection<Gender> genColl = PersistenceProviderImpl.getInstance().getGendersOfTeam(this);
        // A missing minimum counts as 0.
        Integer wToReach = getAgeClass().getFemaleParticipantConstraints().getMinValue();
        if (wToReach == null) {
            wToReach = 0;
        }
        Integer mToReach = getAgeClass().getMaleParticipantConstraints().getMinValue();
        if (mToReach == null) {
            mToReach = 0;
        }
        for (Gender g : genColl) {
            if (g != null) {
                switch (g) {
                case MALE:
                    mToReach--;
                    break;
                case FEMALE:
                    wToReach--;
                    break;
                default:
                    break;
                }
                // The result is true as soon as both counters reach zero. With a female minimum of
                // 2 and a male minimum of 1, the genders F, M, F give true at the third entry.
                if (mToReach <= 0 && wToReach <= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks if the number of team members of the given gender does not exceed the max value
     * defined in the agecalss
     * 
     * @param genderToCheck
     * @return
     * @throws PersistenceException
     */
    public boolean checkMaxGender(Gender genderToCheck) throws PersistenceException {
        Integer maxMembersPerGender = null;
        switch (genderToCheck) {
        case MALE:
            maxMembersPerGender = getAgeClass().getMaleParticipantConstraints().getMaxValue();
            break;
        case FEMALE:
            maxMembersPerGender = getAgeClass().getFemaleParticipantConstraints().getMaxValue();
            break;
        // Genders other than MALE and FEMALE have no maximum, so they always pass.
        default:
            break;
        }
        if (maxMembersPerGender == null) {
            return true;
        }
        Collection<Gender> genColl = PersistenceProviderImpl.getInstance().getGendersOfTeam(this);
        for (Gender g : genColl) {
            if (g == null) {
                continue;
            }
            if (genderToCheck.equals(g)) {
                maxMembersPerGender--;
                // The count only goes below zero once the maximum is exceeded. With a maximum of
                // 2, two matching entries pass and a third gives false.
                if (maxMembersPerGender < 0) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public String getExternalCompetitionSystemId() {
        return extCSId;
    }

    @Override
    public void setExternalCompetitionSystemId(String id) {
        extCSId = id;
    }
}
