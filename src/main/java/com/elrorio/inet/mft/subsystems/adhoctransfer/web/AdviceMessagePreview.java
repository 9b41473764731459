package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

/**
 * A preview of the advice message that an ad hoc transfer sends; the plain text page builds the
 * message into its own buffer and hands none.
 */
interface AdviceMessagePreview {
}
