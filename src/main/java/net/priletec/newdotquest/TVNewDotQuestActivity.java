/*
 * Activity variant that installs the TV layout as its content view.
 */
package net.priletec.newdotquest;

public final class TVNewDotQuestActivity extends NewDotQuestActivity {
	
    @Override
    public void setupWindow() {
    	setContentView(R.layout.activity_new_dot_quest_tv);
    }
}
