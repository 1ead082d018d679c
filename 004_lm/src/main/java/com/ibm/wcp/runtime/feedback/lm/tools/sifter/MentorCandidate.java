/*
 * Holds a mentor candidate's absolute coverage and mentor ID, with an ordering and an equality
 * test.
 */
package com.ibm.wcp.runtime.feedback.lm.tools.sifter;

/**
 * This object contains the information on a mentor
 * candidate.
 */
public class MentorCandidate {

    double absCvg_;
    int    mentorId_;

    public MentorCandidate(double absCvg, int mentorId) {
        absCvg_ = absCvg;
        mentorId_ = mentorId;
    }

    /**
     * Orders by coverage and breaks ties by ID, so (0.5, 7) is less than (0.5, 9).
     */
    public boolean lessThan(MentorCandidate rhs) {
        return absCvg_ < rhs.absCvg_ ||
               (absCvg_ == rhs.absCvg_ && mentorId_ < rhs.mentorId_);
    }

    /**
     * Compares IDs only and ignores coverage.
     */
    public boolean equals(MentorCandidate rhs) {
        return mentorId_ == rhs.mentorId_;
    }
}
