/*
 * Lets one object serve FragmentProjects both as a service completion callback and as the
 * swipe-to-refresh listener.
 */
package app.listeners;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import mic.app.gastosdecompras.fragments.FragmentProjects;
import mic.app.gastosdecompras.json.Services;

// Forwards finish callbacks (by mode) and swipe refreshes to FragmentProjects.
public final class ProjectsFinishRefreshListener implements Services.OnFinished, SwipeRefreshLayout.OnRefreshListener {
    public final int mode; // onFinish: 0=download projects, otherwise close refresh
    public final FragmentProjects projects;

    public ProjectsFinishRefreshListener(FragmentProjects projects, int mode) {
        this.mode = mode;
        this.projects = projects;
    }

    /**
     * The Boolean from the service is passed on unchanged; mode 0 continues with the project
     * download, and any other mode ends the refresh.
     */
    @Override
    public final void onFinish(Boolean refresh) {
        switch (mode) {
            case 0:
                projects.downloadProjectsAfterCheck(refresh);
                break;
            default:
                projects.closeRefresh(refresh);
                break;
        }
    }

    /**
     * Swipe refreshes ignore mode and always call refreshProjects.
     */
    @Override
    public final void onRefresh() {
        projects.refreshProjects();
    }
}
