/**
 * Annotates the drop-zone web package as a whole with the same marker that DropZoneFilter carries.
 */
@SuppressObfuscation
package com.elrorio.inet.mft.subsystems.dropzone.web;

import com.elrorio.util.SuppressObfuscation;
