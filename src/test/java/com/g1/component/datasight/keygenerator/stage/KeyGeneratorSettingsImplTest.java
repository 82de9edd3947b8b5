/*
 * Checks how KeyGeneratorSettingsImpl turns MatchKeyGeneratorSettings XML into key generator
 * configs. The first test parses two Rules elements, reads back one KeyGeneratorConfig per
 * element, and checks how each Rule's values become KeyElementSpec fields. The second test feeds
 * XML that the schema rejects and expects errors with no configs.
 */
package com.g1.component.datasight.keygenerator.stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.g1.cdq.keygenerator.KeyElementSpec;
import com.g1.cdq.keygenerator.KeyGeneratorConfig;
import com.g1.dcg.stage.ValidationResults;

import java.util.List;

import org.junit.Test;

public class KeyGeneratorSettingsImplTest {

    @Test
    public void readsOneConfigPerRulesElementWithItsActiveRules() {
        KeyGeneratorSettingsImpl settings = new KeyGeneratorSettingsImpl();
        // The first Rules element names its destination field and holds an active SubString rule
        // with a blank length and an inactive Consonant rule. The second has no destination and
        // one active Soundex rule.
        ValidationResults results = settings.initialize(
                "<MatchKeyGeneratorSettings>"
                + "<Rules><HashGenerationField value='Key1'/>"
                + "<Rule><Active value='Y'/><Algorithm value='SubString'/><Field value='Name'/>"
                + "<Start value='3'/><Length value=' '/><RemoveNoiseChars value='y'/></Rule>"
                + "<Rule><Active value='N'/><Algorithm value='Consonant'/><Field value='City'/></Rule>"
                + "</Rules>"
                + "<Rules><Rule><Active value='y'/><Algorithm value='Soundex'/><Field value='Name'/>"
                + "<Start value='3'/><Length value='4'/><Sort value='Ascending'/><RemoveNoiseChars value='Y'/></Rule></Rules>"
                + "</MatchKeyGeneratorSettings>");

        assertTrue(results.getErrors().isEmpty());
        List configs = settings.getKeyGeneratorConfig();
        // There is one config for each Rules element, in document order.
        assertEquals(2, configs.size());

        KeyGeneratorConfig first = (KeyGeneratorConfig) configs.get(0);
        assertEquals("Key1", first.getDestinationFieldName());
        // Only one spec is kept because the Consonant rule's Active is 'N'. The second config
        // shows that a lower-case 'y' still counts as active.
        assertEquals(1, first.getElementSpecs().size());
        KeyElementSpec subString = first.getElementSpecs().get(0);
        assertEquals("SubString", subString.getElementType());
        assertEquals("Name", subString.getSourceField());
        // The SubString start of '3' is read back as "2", while the Soundex start of '3' below
        // stays "3". The blank length becomes 0.
        assertEquals("2", subString.getStart());
        assertEquals(0, subString.getLength());
        // The SubString rule's lower-case 'y' for RemoveNoiseChars ends as false, while the
        // Soundex rule's 'Y' ends as true.
        assertFalse(subString.isRemoveNoise());

        KeyGeneratorConfig second = (KeyGeneratorConfig) configs.get(1);
        // Without a HashGenerationField, the destination falls back to "MatchKey".
        assertEquals("MatchKey", second.getDestinationFieldName());
        KeyElementSpec soundex = second.getElementSpecs().get(0);
        assertEquals("3", soundex.getStart());
        assertEquals(4, soundex.getLength());
        assertEquals("Ascending", soundex.getSortType());
        assertTrue(soundex.isRemoveNoise());
    }

    @Test
    public void xmlThatTheSchemaRejectsIsReportedAndNotParsed() {
        KeyGeneratorSettingsImpl settings = new KeyGeneratorSettingsImpl();
        // The same settings object parses both documents. One lacks the Active element, and the
        // other gives Length as text.
        ValidationResults missingActive = settings.initialize(
                "<MatchKeyGeneratorSettings><Rules><Rule><Algorithm value='SubString'/></Rule></Rules></MatchKeyGeneratorSettings>");
        ValidationResults textLength = settings.initialize(
                "<MatchKeyGeneratorSettings><Rules><Rule><Active value='Y'/><Algorithm value='SubString'/>"
                + "<Length value='four'/></Rule></Rules></MatchKeyGeneratorSettings>");

        assertFalse(missingActive.getErrors().isEmpty());
        assertFalse(textLength.getErrors().isEmpty());
        // Neither rejected document adds a config.
        assertTrue(settings.getKeyGeneratorConfig().isEmpty());
    }
}
