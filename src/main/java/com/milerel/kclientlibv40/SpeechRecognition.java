/*
 * Runs Android speech recognition for a form dialog in two modes that share one SpeechRecognizer.
 * recognizeOnce starts a single recognition through a UI-thread task (or startActivityForResult)
 * and polls resultStatus until a listener callback posts a result. startContinuous, plus the
 * restarts in onError and onResults, keep dictation running and write accepted text and confidence
 * into the current form's fields. listenInLanguage resolves a language through an ordered
 * broadcast answered by onReceive, and it also sets and clears resultStatus, so it shares that
 * handshake with recognizeOnce. Creation and the first start of the recognizer go through Task
 * objects run on the dialog's uiHandler, while listener callbacks restart it directly.
 */
package com.milerel.kclientlibv40;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class SpeechRecognition extends BroadcastReceiver
	implements RecognitionListener
// An object of this type handles speech recognition on behalf of a form dialog
	{
	/**
	 * Created lazily by CreateRecognizerTask, StartListeningTask or StartDictationTask and reset
	 * to null when destroyed, which makes the next start task build a new one.
	 */
	SpeechRecognizer recognizer = null;
	
	/**
	 * Form field names and minimum confidence (0-100 scale) for continuous mode, kept so
	 * listenInLanguage can restart dictation with the same settings.
	 */
	String targetFieldName = "";
	String confidenceFieldName = "";
	double threshold = 0.0;
	/**
	 * Outcome of the last single recognition, written by handleResults; confidence is levels[0] ×
	 * 100, or -1.0 when no score was given.
	 */
	String recognizedText = "";
	double confidence = 0.0;
	/**
	 * Handshake for a blocking wait: a fresh AtomicInteger(0) means a caller is polling, and
	 * callbacks set it to 1 for a result or a found language, or to -1 for a language not found.
	 * Null means nobody is waiting, which handleResults and onReceive check before writing.
	 */
	private volatile AtomicInteger resultStatus = null;
	/**
	 * Set by onEndOfSpeech and onError; in continuous mode it decides whether onError restarts
	 * listening.
	 */
	volatile boolean speechEnded = false;
	/**
	 * True while dictation should keep running; StartDictationTask sets it and stopContinuous
	 * clears it.
	 */
	volatile boolean continuousMode = false;
	/**
	 * Null selects Locale.getDefault() in every recognition intent; otherwise it and
	 * languagePreference are filled by onReceive.
	 */
	Locale locale = null;
	String languagePreference = "";
	/**
	 * Tag that onReceive matches against the engine's supported-language list.
	 */
	private String requestedLanguage = "";
	
	/**
	 * Keeps a single instance in CDadosCarregados.speechRecognition, and returns "" at once when
	 * one exists. The global is assigned only after the availability check and the UI-thread
	 * creation step raise no exception, so an error message leaves it null. result is never
	 * written here, so success returns "".
	 */
	public static String createRecognizer(CMyFormDlg dlg)
	// Create a new object of type SpeechRecognition and save it in the
	//  speechRecognition global variable.
		{
		if ((CDadosCarregados.speechRecognition != null))
			return "";
		SpeechRecognition speech = new SpeechRecognition();
		StringHolder result = new StringHolder("");
		speech.locale = null;
		speech.languagePreference = "";
		try // Create the SpeechRecognizer on the UI thread
			{
			if (!SpeechRecognizer.isRecognitionAvailable(dlg))
				return "Speech recognition is not available!";
			Utils.runOnHandler(true, dlg.uiHandler, new CreateRecognizerTask(speech, dlg));
			}
		catch (Exception ex)
			{ return Utils.exceptionMessage(ex); }
		CDadosCarregados.speechRecognition = speech;
		return result.value;
		}
	/**
	 * Acts on the global instance rather than this. It calls destroy on the current thread,
	 * swallows any exception, and clears the global even if none existed, so createRecognizer can
	 * build a new one.
	 */
	public String releaseRecognizer()
	// Destroy the global object's speech recognizer and return a blank string.
		{
		if ((CDadosCarregados.speechRecognition != null))
			{
			try
				{
				if ((CDadosCarregados.speechRecognition.recognizer != null))
					{
					CDadosCarregados.speechRecognition.recognizer.destroy();
					CDadosCarregados.speechRecognition.recognizer = null;
					}
				}
			catch (Exception ex)
				{ }
			}
		CDadosCarregados.speechRecognition = null;
		return "";
		}
	/**
	 * Blocks the caller until one recognition finishes, then applies the threshold. Example: a
	 * match with confidence 65 and threshold 70 returns "Insufficient confidence!". With a
	 * confidence of 0 the score counts as unknown (-1.0), and the text is accepted whatever the
	 * threshold. On success result and confidence are filled and "" is returned; otherwise they
	 * are left unchanged.
	 */
	public String recognizeOnce(CMyFormDlg dlg, boolean sendActivityResult, int failureCode,
		double threshold, String prompt, StringHolder result, ConfidenceHolder confidence)
		{
		String errorMsg;
		try
			{
			// Continuous mode must be off, because in that mode onResults only restarts listening
			// and would never deliver the awaited result.
			stopContinuous(dlg);  // If in continuous mode, turn it off
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
			if ((this.locale == null))
			// Default language
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
					Locale.getDefault());
			else
			// Selected language
				{
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, this.locale);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE,
					this.languagePreference);
				}
			this.speechEnded = false;
			// The status object must exist before listening starts, so an early callback finds it
			// non-null in handleResults.
			resultStatus = new AtomicInteger(0);
			if ((sendActivityResult))
			// Use startActivityForResult
				{
				// The listener recognizer is destroyed before the system activity is launched with
				// request code 14; the wait below still needs resultStatus to become non-zero.
				Utils.runOnHandler(true, dlg.uiHandler, new DestroyRecognizerTask(this));
				if (!(prompt.equals("")))
					intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);
				dlg.startActivityForResult(intent, 14);
				}
			else
			// Use listeners
				{
				// An existing recognizer skips the availability check.
				if ((this.recognizer == null) && !SpeechRecognizer.isRecognitionAvailable(dlg))
					{
					resultStatus = null;
					return "Speech recognition is not available!";
					}
				else
					{
					Task startListeningRunner = new StartListeningTask(this, dlg, intent);
					Utils.runOnHandler(true, dlg.uiHandler, startListeningRunner);
					}
				}
			// Polls every 150 ms. On the listener path handleResults sets the status to 1,
			// including for the empty result that onError posts.
			while (resultStatus.get() == 0)
					Utils.sleep(150);
			// Cleared so that later callbacks no longer count as this single-shot result.
			resultStatus = null;
			if (this.recognizedText.equals(""))
				errorMsg = "Nothing recognized!";
			else
				{
				// Zero is read as no score and mapped to -1.0, which the threshold test below
				// always accepts.
				if (this.confidence == 0.0)
					this.confidence = -1.0;
				if ((this.confidence >= 0.0) && (this.confidence < threshold))
					errorMsg = "Insufficient confidence!";
				else
					{
					result.value = this.recognizedText;
					confidence.value = this.confidence;
					errorMsg = "";
					}
				} 
			}
			catch (Exception ex)
				{
				resultStatus = null;
				errorMsg = Utils.exceptionMessage(ex);
				}
		return errorMsg;
		}
		
	/**
	 * Stores the field names and threshold that handleResults uses, then schedules
	 * StartDictationTask, which sets continuousMode and starts listening. Nothing is scheduled
	 * when no recognizer exists and recognition is unavailable.
	 */
	public String startContinuous(CMyFormDlg dlg, String targetFieldName,
	   String confidenceFieldName, double threshold)
		{
		this.targetFieldName = targetFieldName;
		this.confidenceFieldName = confidenceFieldName;
		this.threshold = threshold;
		String result;
		try
			{
			if ((this.recognizer == null) && !SpeechRecognizer.isRecognitionAvailable(dlg))
				{
				resultStatus = null;
				return "Speech recognition is not available!";
				}
			else
				{
				Task dictationRunner = new StartDictationTask(this, dlg);
				Utils.runOnHandler(true, dlg.uiHandler, dictationRunner);
				result = "";
				}
			}
		catch (Exception ex)
			{
			this.continuousMode = false;
			result = Utils.exceptionMessage(ex);
			}
		return result;
		}
	
	/**
	 * continuousMode is cleared before stopListening, because onResults and onError restart
	 * listening while it is set. The stop task is scheduled only when a recognizer exists, and ""
	 * is returned either way unless an exception is raised.
	 */
	public String stopContinuous(CMyFormDlg dlg)
		{
		this.continuousMode = false;
		String result;
		try
			{
			if ((this.recognizer != null))
				{
				Task stopListeningRunner =
					new StopListeningTask(this);
				Utils.runOnHandler(true, dlg.uiHandler, stopListeningRunner);
				}
			result = "";
			}
		catch (Exception ex)
			{ result = Utils.exceptionMessage(ex); }
		return result;
		}
	
	@Override
	public void onReceive(Context context, Intent intent)
	// Receives the result of the ACTION_GET_LANGUAGE_DETAILS
	//  ordered broadcast.
		{
		Locale[] allLanguages;
		String foundLanguage;
		AtomicInteger status = this.resultStatus;
		
		// Does nothing unless listenInLanguage is waiting and the broadcast came back OK; the
		// caller then times out with status 0.
		if ((status != null) && (this.getResultCode() == Activity.RESULT_OK))
			{
			Bundle bundle = this.getResultExtras(true);
			ArrayList<CharSequence> supported =
				bundle.getCharSequenceArrayList(
				RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);
			// A reply without the supported list also leaves the status at 0.
			if ((supported == null))
				return;
			foundLanguage = "";
			for (CharSequence stringToken : supported)
				{
				if ((stringToken.toString().equalsIgnoreCase(this.requestedLanguage)))
					{
					foundLanguage = stringToken.toString();
					break;
					}
				}
			if ((foundLanguage.equals("")))
			// Try to match without country code
				{
				// Example: requesting "en" against a list holding "en-US" fails the exact pass
				// above, then matches here on Utils.field(entry, 0, '-'), which gives "en-US".
				for (CharSequence stringToken : supported)
					{
					if ((
						Utils.field(stringToken.toString(),
						0, '-').equalsIgnoreCase(
						this.requestedLanguage)))
						{
						foundLanguage = stringToken.toString();
						break;
						}
					}
				}
			// The chosen tag becomes a Locale by rebuilding "language-COUNTRY" (or just
			// "language") for each available locale and comparing case-insensitively. If no locale
			// matches, the status becomes -1, as for an unsupported language.
			if (!(foundLanguage.equals("")))
				{
				allLanguages = Locale.getAvailableLocales();
				for (Locale locale : allLanguages)
					{
					String tag = locale.getLanguage();
					if (!(locale.getCountry().isEmpty()))
						tag += "-" + locale.getCountry();
					if ((tag.equalsIgnoreCase(foundLanguage)))
						{
						this.locale = locale;
						this.languagePreference = foundLanguage;
						status.set(1);  // Language found
						return;
						}
					}
				}
			// Language was not found
			status.set(-1);
			}
		}
	
	public String listenInLanguage(CMyFormDlg dlg, String languageName)
	// If languageName = "", then use the default language;
	//  otherwise, ensure that the requested language is
	//  supported.
	// Continuous recognition is stopped while the language is changed
	//  and restarted afterwards.
		{
		// Remember the mode before stopContinuous clears it, so dictation can be restarted
		// afterwards.
		boolean continuous = this.continuousMode;
		if (continuous)
			stopContinuous(dlg);
		String errorMsg;
		if ((languageName.equals("")))
		// Default language
			{
			this.locale = null;
			this.languagePreference = "";
			// If it was running, resume the recognizer
			errorMsg = continuous ? startContinuous(dlg, this.targetFieldName,
				this.confidenceFieldName, this.threshold) : "";
			}
		else
		// Set a caller-requested language
			{
			// The broadcast names this object as its result receiver, so onReceive answers into
			// this status.
			this.resultStatus = new AtomicInteger(0);
			this.requestedLanguage = languageName;
			dlg.sendOrderedBroadcast(
				new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS),
				null, this, null, Activity.RESULT_OK, null, null);
			for (int ix = 0; ix < 10; ix++)
			// In a loop, wait for a maximum of five seconds, until the
			//  onReceive method tells us a result
				{
				if ((this.resultStatus.get() != 0))
					break;
				Utils.sleep(500);
				}
			// Status 0 means onReceive never answered. On the failure paths dictation is
			// restarted, but its own error message is dropped in favour of the language error.
			int result = this.resultStatus.get();
			this.resultStatus = null;
			if ((result == 0))
				{
				if (continuous)
					startContinuous(dlg, this.targetFieldName,
						this.confidenceFieldName, this.threshold);
				errorMsg = "Unable to determine supported languages";
				}
			else
				{
				if ((result == -1))
				// Language not supported
					{
					if (continuous)
						startContinuous(dlg, this.targetFieldName,
							this.confidenceFieldName, this.threshold);
					errorMsg = "Language not supported!";
					}
				else
				// Language supported
					{
					errorMsg = continuous ? startContinuous(dlg, this.targetFieldName,
						this.confidenceFieldName, this.threshold) : "";
					}
				}
			}
		return errorMsg;
		}
	
	/**
	 * A waiting single recognition takes precedence: it records the first match and levels[0] ×
	 * 100 (0.85 becomes 85.0), uses empty text for null or empty matches, and sets the status to
	 * 1. Otherwise, in continuous mode, a match is written to the form only if its confidence is
	 * unknown (negative, or zero mapped to -1.0) or at least threshold. For example, 72.0 passes a
	 * threshold of 70 but 65.0 does not.
	 */
	public void handleResults(ArrayList matches,
		float[] levels)
	// Called by the recognition listener callbacks
		{
		if (this.resultStatus != null)
		// A single recognition is waiting for its result
			{
			if ((matches == null))
				this.recognizedText = "";
			else if ((matches.isEmpty()))
				this.recognizedText = "";
			else
				{
				this.recognizedText = (String)(matches.get(0));
				if ((levels != null))
					this.confidence = (levels[0] * 100.0);
				else
					this.confidence = -1.0;
				}
			this.resultStatus.set(1);
			}
		else if ((this.continuousMode && (matches != null)))
		// Continuous mode
			{
			if (!(matches.isEmpty()))
				{
				double confidence;
				if ((levels != null))
					confidence = (levels[0] * 100.0);
				else
					confidence = -1.0;
				if ((confidence == 0.0))
					confidence = -1.0;
				if (!(confidence >= 0.0) || !(confidence < this.threshold))
				// Confidence level is acceptable
					{
					// Writes the text and the formatted confidence into the fields stored by
					// startContinuous, on the current form.
					CDadosCarregados.currentForm.setFieldValue(this.targetFieldName, (String)(matches.get(0)), true, true, null);
					CDadosCarregados.currentForm.setFieldValue(this.confidenceFieldName, Utils.formatNumber(confidence,
						12, 2), true, true, null);
					// When the form declares a speech-result event, it is run without a progress
					// display.
					if (CDadosCarregados.currentForm.hasSpeechResultEvent)
						{
						ActionRunner runner = new ActionRunner(CDadosCarregados.currentForm.uiHandler, CDadosCarregados.currentForm);
						runner.showProgress = false;
						runner.runEvent(CDadosCarregados.currentForm.pageId, -2, "V_(2)");
						}
					}
				}
			}
		}
	
	@Override
	public void onReadyForSpeech(Bundle params)
		{
		}
	
	@Override
	public void onBeginningOfSpeech()
		{
		}

	@Override
	public void onRmsChanged(float rmsdB)
		{
		}

	@Override
	public void onBufferReceived(byte[] buffer)
		{
		}

	/**
	 * Only marks the utterance as over; onError uses the flag to choose between posting an empty
	 * result and restarting dictation.
	 */
	@Override
	public void onEndOfSpeech()
		{
		this.speechEnded = true;
		}

	@Override
	public void onError(int error)
	// Possible errors are documented in SpeechRecognizer.java
		{
		// Timeouts always end the utterance. Network, audio, server and permission errors return
		// early in continuous mode, so listening is not restarted for them. Other codes end a
		// single recognition but do not restart listening.
		switch (error)
			{
			case (SpeechRecognizer.ERROR_NETWORK_TIMEOUT):
			case (SpeechRecognizer.ERROR_SPEECH_TIMEOUT):
				this.speechEnded = true;
				break;
			case (SpeechRecognizer.ERROR_NETWORK):
			case (SpeechRecognizer.ERROR_AUDIO):
			case (SpeechRecognizer.ERROR_SERVER):
			case (SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS):
				if (this.continuousMode)
					return;
				this.speechEnded = true;
				break;
			default:
				if (!this.continuousMode)
					this.speechEnded = true;
				break;
			}
		// A waiting single recognition is released with an empty result, which recognizeOnce
		// reports as "Nothing recognized!".
		if (this.speechEnded && (this.resultStatus != null))
			{
			handleResults(null, null);
			}
		// Restarts dictation with the same intent extras as StartDictationTask. speechEnded may
		// already be true from onEndOfSpeech, so other error codes can restart it too.
		if (this.continuousMode && this.speechEnded)
			{
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
			if ((this.locale == null))
			// Default language
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
					Locale.getDefault());
			else
			// Selected language
				{
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, this.locale);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE,
					this.languagePreference);
				}
			intent.putExtra("android.speech.extra.DICTATION_MODE", true);
			intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
			this.speechEnded = false;
			this.recognizer.startListening(intent);
			}
		}

	/**
	 * In continuous mode final results are not passed on: text reaches the form through
	 * onPartialResults, and this branch only starts the next listening round.
	 */
	@Override
	public void onResults(Bundle results)
		{
		if ((this.continuousMode))  // Refresh the recognizer
			{
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
			if ((this.locale == null))
			// Default language
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
					Locale.getDefault());
			else
			// Selected language
				{
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, this.locale);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE,
					this.languagePreference);
				}
			intent.putExtra("android.speech.extra.DICTATION_MODE", true);
			intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
			this.speechEnded = false;
			this.recognizer.startListening(intent);
			}
		else
		// Single-shot mode was in effect
			{
			ArrayList matches = results.getStringArrayList(
				SpeechRecognizer.RESULTS_RECOGNITION);
			float[] levels = results.getFloatArray(
				SpeechRecognizer.CONFIDENCE_SCORES);
			handleResults(matches, levels);
			}
		}
	/**
	 * handleResults needs levels to test against threshold, so a partial result without them
	 * writes nothing.
	 */
	@Override
	public void onPartialResults(Bundle partialResults)
		{
		if ((this.continuousMode))  // Only results that carry confidence scores
			{
			float[] levels = partialResults.getFloatArray(
				SpeechRecognizer.CONFIDENCE_SCORES);
			if ((levels != null))
				{
				ArrayList matches = partialResults.getStringArrayList(
					SpeechRecognizer.RESULTS_RECOGNITION);
				handleResults(matches, levels);
				}
			}
		}
	@Override
	public void onEvent(int eventType, Bundle eventParams)
		{
		}

	}
