/*
 * Matches web themes whose name equals the given name, ignoring case. A theme with a null name
 * simply does not match.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.WebTheme;
import com.elrorio.util.functor.UnaryPredicate;

class WebThemeNamePredicate extends UnaryPredicate<WebTheme> {

    private final String themeName;
    
    WebThemeNamePredicate(String themeName) {
    	this.themeName = themeName;
	}

    @Override
    public boolean evaluate(WebTheme item) {
        return themeName.equalsIgnoreCase(item.getName());
    }
}
