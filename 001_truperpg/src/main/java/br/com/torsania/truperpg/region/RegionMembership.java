/*
 * Tracks two disjoint UUID sets for a region, owners and members, and treats owners as having
 * member rights too. addOwner and addMember keep the sets disjoint. For bulk loading,
 * replaceOwners must run before replaceMembers, because only replaceMembers filters out owners.
 */
package br.com.torsania.truperpg.region;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class RegionMembership {

    private final Set<UUID> owners = new HashSet<>();
    private final Set<UUID> members = new HashSet<>();

    public Set<UUID> owners() {
        return Collections.unmodifiableSet(owners);
    }

    public Set<UUID> members() {
        return Collections.unmodifiableSet(members);
    }

    public void addOwner(UUID uuid) {
        if (uuid != null) {
            owners.add(uuid);
            // Promotion moves the UUID out of members, so it is never in both sets.
            members.remove(uuid);
        }
    }

    public void addMember(UUID uuid) {
        if (uuid != null && !owners.contains(uuid)) {
            members.add(uuid);
        }
    }

    public void removeOwner(UUID uuid) {
        // Removing an owner does not make them a member, so they lose the access this object
        // grants.
        owners.remove(uuid);
    }

    public void removeMember(UUID uuid) {
        members.remove(uuid);
    }

    public boolean isOwner(UUID uuid) {
        return uuid != null && owners.contains(uuid);
    }

    public boolean isMember(UUID uuid) {
        // Owners count as members, so access checks need only this call.
        return uuid != null && (owners.contains(uuid) || members.contains(uuid));
    }

    public void replaceOwners(Set<UUID> values) {
        owners.clear();
        if (values != null) {
            owners.addAll(values);
        }
    }

    public void replaceMembers(Set<UUID> values) {
        members.clear();
        if (values != null) {
            for (UUID uuid : values) {
                if (!owners.contains(uuid)) {
                    members.add(uuid);
                }
            }
        }
    }
}
