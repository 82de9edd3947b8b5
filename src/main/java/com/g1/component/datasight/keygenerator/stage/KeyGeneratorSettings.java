package com.g1.component.datasight.keygenerator.stage;

import com.g1.dcg.stage.Settings;

import java.util.List;

/**
 * Settings for generating key fields: one KeyGeneratorConfig per generated key.
 */
public interface KeyGeneratorSettings extends Settings
{
    List getKeyGeneratorConfig();
}
