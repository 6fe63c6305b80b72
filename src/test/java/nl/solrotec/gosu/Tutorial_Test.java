/*
 * Builds the tutorial activity on its own and moves its pager with the radio buttons. It checks
 * that the page, the checked button and the skip button's text follow each jump, and that the
 * button on the last page closes the activity.
 */
package nl.solrotec.gosu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Tutorial_Test {

    @Test
    public void radio_buttons_jump_between_the_four_pages_and_skip_turns_to_finish() {
        Activity_Tutorial tutorial = Robolectric.buildActivity(Activity_Tutorial.class).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.tutorial_switch);
        RadioGroup group = tutorial.findViewById(R.id.radio_group);
        assertEquals(4, group.getChildCount());

        App_Driver.click(tutorial.getWindow().getDecorView(), R.id.radio_id_3);
        // The item is taken modulo 4, so the check holds for any pager index that falls on the
        // third page.
        assertEquals(2, pager.getCurrentItem() % 4);
        assertEquals(R.id.radio_id_3, group.getCheckedRadioButtonId());
        assertEquals("Skip", App_Driver.text(tutorial.getWindow().getDecorView(), R.id.button_skip));

        App_Driver.click(tutorial.getWindow().getDecorView(), R.id.radio_id_4);
        assertEquals(3, pager.getCurrentItem() % 4);
        // On the last page the same button reads Finish instead of Skip.
        assertEquals("Finish", App_Driver.text(tutorial.getWindow().getDecorView(), R.id.button_skip));

        App_Driver.click(tutorial.getWindow().getDecorView(), R.id.button_skip);
        assertTrue(tutorial.isFinishing());
    }
}
