package pl.obsalix.rodo;

/**
 * Callbacks for changes of the user's agreement.
 */
public interface RodoAgreementListener {

    /**
     * Called when the agreement value changes.
     *
     * @param agreeLevel the new agreement value
     */
    public void onAgreeChanged(String agreeLevel);

    /**
     * Called with the user's profiling decision.
     *
     * @param profilingAllowed whether profiling was accepted
     */
    void onProfilingAccepted(boolean profilingAllowed);

}
