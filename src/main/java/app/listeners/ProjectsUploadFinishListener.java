/*
 * Carries an UploadInformation into a service completion callback, so FragmentProjects receives
 * both the upload data and the result flag in one call. The mode fixed at construction selects the
 * next step.
 */
package app.listeners;

import mic.app.gastosdecompras.fragments.FragmentProjects;
import mic.app.gastosdecompras.json.Services;
import mic.app.gastosdecompras.json.UploadInformation;

// Forwards upload results to the FragmentProjects handler selected by mode.
public final class ProjectsUploadFinishListener implements Services.OnFinished {
    public final int mode; // 0=upload category, otherwise continue after upload
    public final FragmentProjects projects;
    public final UploadInformation information;

    public ProjectsUploadFinishListener(FragmentProjects projects, UploadInformation information, int mode) {
        this.mode = mode;
        this.projects = projects;
        this.information = information;
    }

    @Override
    public final void onFinish(Boolean uploaded) {
        // Mode 0 continues by saving a category; every other value goes to uploadInformationThen
        // with the same arguments.
        switch (mode) {
            case 0:
                projects.saveCategoryThen(information, uploaded);
                break;
            default:
                projects.uploadInformationThen(information, uploaded);
                break;
        }
    }
}
