/*
 * Kinds of skill evidence: an activity, a funding, or free text.
 */
package eu.symeza.researcher.postgresql;

public enum EvidenceType {
    ACTIVITY,
    FUNDING,
    TEXT
}
