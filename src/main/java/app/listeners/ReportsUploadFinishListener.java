/*
 * Chains upload steps for FragmentReports: each completion callback hands the stored
 * UploadInformation and the result flag to the step chosen by mode.
 */
package app.listeners;

import mic.app.gastosdecompras.fragments.FragmentReports;
import mic.app.gastosdecompras.json.Services;
import mic.app.gastosdecompras.json.UploadInformation;

// Forwards upload results to the FragmentReports handler selected by mode.
public final class ReportsUploadFinishListener implements Services.OnFinished {
    public final int mode; // 0=information updated, 1=category saved, otherwise movements saved
    public final FragmentReports reports;
    public final UploadInformation information;

    public ReportsUploadFinishListener(FragmentReports reports, UploadInformation information, int mode) {
        this.mode = mode;
        this.reports = reports;
        this.information = information;
    }

    @Override
    public final void onFinish(Boolean uploaded) {
        // Modes 0 and 1 pick the information and category steps; every other value, for example 2,
        // lands in saveMovementsStep.
        switch (mode) {
            case 0:
                reports.upInformationStep(information, uploaded);
                break;
            case 1:
                reports.saveCategoryStep(information, uploaded);
                break;
            default:
                reports.saveMovementsStep(information, uploaded);
                break;
        }
    }
}
