package com.atlassian.bamboo.deployments.projects.service;

import com.atlassian.bamboo.deployments.projects.DeploymentProject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the CI server's deployment project service: finds the projects it is built with by id.
 */
public class DeploymentProjectService {
    private final Map<Long, DeploymentProject> projects = new HashMap<>();

    public DeploymentProjectService(DeploymentProject... projects) {
        for (DeploymentProject project : projects) {
            this.projects.put(project.getId(), project);
        }
    }

    public DeploymentProject getDeploymentProject(long id) {
        return projects.get(id);
    }
}
