package com.norviza.app.update;

/**
 * Alert variant of GasDialog that getAfertDialog returns with its dialog set.
 */
public class GasAlertDialog extends GasDialog
{
}
