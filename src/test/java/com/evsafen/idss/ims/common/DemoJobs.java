/*
 * Scheduled job bean used by HostJobsTest. Each job body appends to ran through a TaskTemplate, so
 * the list shows which runs got past the template's checks.
 */
package com.evsafen.idss.ims.common;

import com.evsafen.fd.schedule.spring.annotation.WScheduleJob;
import com.evsafen.idss.ims.common.annotation.lang.Task;
import com.evsafen.idss.ims.common.template.TaskTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * Scheduled jobs as a service writes them: each runs its work through a TaskTemplate.
 */
@Task("demoJobs")
public class DemoJobs {

    public final List<String> ran = new ArrayList<>();

    @WScheduleJob("autoSync")
    public void autoSync() {
        new TaskTemplate() {
            @Override
            protected void process() {
                ran.add("autoSync");
            }
        }.execute();
    }

    @WScheduleJob("manualFix")
    public void manualFix() {
        new TaskTemplate() {
            @Override
            protected void process() {
                // getParam().getTarget() renders the job's parameters; with day=1 the test expects
                // "manualFix {day=1}".
                ran.add("manualFix " + getParam().getTarget());
            }
        }.execute();
    }

    /**
     * HostJobsTest expects this job name to be rejected, so this body never runs.
     */
    @WScheduleJob("nightly")
    public void nightly() {
        new TaskTemplate() {
            @Override
            protected void process() {
                ran.add("nightly");
            }
        }.execute();
    }

    /**
     * Has no schedule annotation; run through the schedule context, it ends in a
     * BusinessException.
     */
    public void unannotated() {
        new TaskTemplate() {
            @Override
            protected void process() {
                ran.add("unannotated");
            }
        }.execute();
    }
}
