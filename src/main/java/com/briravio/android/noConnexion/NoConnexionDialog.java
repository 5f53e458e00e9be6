package com.briravio.android.noConnexion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import app.web.Localizer;

/**
 * * Pour afficher un AlertDialog qui indique l'absence de connexion a l'activité qui l'appelle, 
 * le constructeur prend comme paramètre cette activité
 */
public class NoConnexionDialog {

	/**
	 * The activity the dialog is shown over, set once in the constructor.
	 */
	public Activity activity;
	
	public NoConnexionDialog(Activity activity) {
		this.activity = activity ;
	}
	
	/**
	 * Pour afficher un AlertDialog qui indique l'absence de connexion à l'activité passé en parametre
	 * @param activity activité qui affiche le dialogue
	 */
	public static void showAlertDialog(Activity activity) 
	   {
	        // The activity is the dialog's context, so it must still be running when this is
	        // called.
	        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	   
	        // Title, message and button text come from Localizer keys, so each key needs a
	        // translation.
	        builder.setMessage(Localizer.translate("NoConnexionDialog.message"))
	               .setTitle(Localizer.translate("NoConnexionDialog.title"))
	               .setPositiveButton(Localizer.translate("NoConnexionDialog.ok"), new DialogInterface.OnClickListener() {
	                   // Empty handler: the positive button only dismisses the dialog.
	                   public void onClick(DialogInterface dialog, int id) {
	                   }
	               });
	        
	        // Create the AlertDialog
	        AlertDialog dialog = builder.create();
	        // show it
	        dialog.show();
	        
	  }

	public void showAlertDialog() {
		showAlertDialog(activity);
		
	}
	
}
