/*
 * Action class that adds nothing to the ActionSupport behaviour it inherits.
 */
package com.atlassian.buildeng.build.identity;

import com.opensymphony.xwork2.ActionSupport;

public class ConfigurationAction extends ActionSupport{}
