/*
 * STAND-IN for the customs agency's Intra check library (the entry point of its settings).
 * The stand-in has no settings to load: the record layout it checks is fixed in
 * BrokerDettagliVerifica.
 */
package it.zallavo.ag_dogane.dogane.dogana.intra.controller;

public class DomainFacadeProxy
{
	public void caricaImpostazioni()
	{
	}
}
