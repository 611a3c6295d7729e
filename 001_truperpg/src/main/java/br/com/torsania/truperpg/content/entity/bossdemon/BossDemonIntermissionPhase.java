/*
 * Intermission stages; the intermission goal steps through ENTERING to EXITING, and NONE means
 * none is running.
 */
package br.com.torsania.truperpg.content.entity.bossdemon;

public enum BossDemonIntermissionPhase {
    NONE,
    ENTERING,
    ACTIVE,
    CHANNELING,
    EXITING
}
