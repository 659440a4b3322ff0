package com.zentevo.services.email;

/**
 * The configuration of the e-mail service (a marker: the keys are written where they are read).
 */
public interface IEmailTags {
}
