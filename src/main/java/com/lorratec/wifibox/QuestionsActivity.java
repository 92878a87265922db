package com.lorratec.wifibox;

/**
 * Help screen with the common questions (not the quiz, QuestionActivity), opened from the more tab.
 * The list shows the questions_list array that the layout names as its entries.
 */
public class QuestionsActivity extends PrivacyActivity {
	{
		// Runs after PrivacyActivity's field initializers, so these replace its defaults.
		layout = R.layout.activity_questions;
		title = R.string.text_setting_question;
	}
}
