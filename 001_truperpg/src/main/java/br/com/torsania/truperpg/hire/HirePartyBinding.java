/*
 * Persisted link from a contract order to its FTB party, with ownership flags.
 */
package br.com.torsania.truperpg.hire;

import java.util.UUID;

public record HirePartyBinding(
	long orderId,
	UUID partyTeamId,
	String partyName,
	UUID employerUuid,
	UUID contractorUuid,
	boolean createdByTrupe,
	boolean contractorManagedByTrupe
) {
}
