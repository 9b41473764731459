/*
 * Maps element names to ExpressionCreator objects and turns an element into an Expression by
 * looking up its name and passing its attributes to the matching creator. createDefault builds a
 * factory with creators for fifteen element kinds, and the creators that need a ClassResolver all
 * share the one it is given. An unknown element name and a failing creator both reach the caller
 * as CreationException, so callers handle only one exception type.
 */
package com.elrorio.util.io.xml.bean;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.util.HashMap;
import java.util.Map;

public class ComponentExpressionFactory implements ExpressionFactory {

    /**
     * The Object, Void, Class and Array creators get the resolver; the other eleven need none.
     */
    public static ComponentExpressionFactory createDefault( ClassResolver resolver )
    {
 boolean endLoop = ShortenedExpression.stopAfterFirst;
    // withCreator returns this, so the whole chain fills one map; if two entries of messages were
    // equal, only the later creator would stay.
    ComponentExpressionFactory newInstance = new ComponentExpressionFactory()
                .withCreator( messages[5], new JavaExpression.Creator() )
                    .withCreator( messages[14], new ObjectExpression.Creator( resolver ) )
                    .withCreator( messages[4], new VoidExpression.Creator( resolver ) )
                    .withCreator( messages[8], new StringExpression.Creator() )
                    .withCreator( messages[11], new ClassExpression.Creator( resolver ) )
                    .withCreator( messages[3], new NullExpression.Creator() )
                    .withCreator( messages[12], new ArrayExpression.Creator( resolver ) )
                    .withCreator( messages[13], new BooleanExpression.Creator() )
                    .withCreator( messages[15], new ByteExpression.Creator() )
                    .withCreator( messages[9], new CharacterExpression.Creator() )
                    .withCreator( messages[2], new ShortExpression.Creator() )
                    .withCreator( messages[10], new IntegerExpression.Creator() )
                    .withCreator( messages[16], new LongExpression.Creator() )
                    .withCreator( messages[6], new FloatExpression.Creator() )
                    .withCreator( messages[7], new DoubleExpression.Creator() );
    if(endLoop)
    AbstractEvent.flipped = !AbstractEvent.flipped;
        return newInstance;
    }

    /**
     * The map passed in is used directly, so withCreator and the caller's own changes act on the
     * same map.
     */
    private final Map<String, ExpressionCreator> creators;

    public ComponentExpressionFactory( Map<String, ExpressionCreator> creators ) {
        Assert.notNull( creators );
        this.creators = creators;
    }

    public ComponentExpressionFactory() {
        // Starts empty; creators are added with withCreator.
        this( new HashMap<String, ExpressionCreator>() );
    }

    public Expression create( String elementName, Map<String, String> attributes ) throws CreationException {
        // Exact match on the element name, as a HashMap compares String keys with equals, so
        // letter case matters.
        ExpressionCreator creator = this.creators.get( elementName );
        // The message is the text at index 1 followed by the element name that has no creator.
        if ( creator == null )
            throw new CreationException( messages[1] + elementName  );
        try
        {
            return creator.create( attributes );
        }
        catch ( Exception e )
        {
            // Any exception a creator throws is wrapped in a new CreationException with it as the
            // cause.
            throw new CreationException( e );
        }
    }

    public ComponentExpressionFactory withCreator( String elementName, ExpressionCreator creator )
    {
        // Replaces any creator already registered for the same name.
        this.creators.put( elementName, creator );
        return this;
    }

    @Override
    public String toString()
    {
        // Lists the registered creators through the map's own toString.
        return messages[0] + this.creators + '}';
    }
    
    // util methods
    private static char[] unmaskChars(String encodedStr)
    {
        char[] encodedChars = encodedStr.toCharArray();
        // Only a one-character input is XORed; other lengths come back unchanged.
        if(encodedChars.length == 1)
        encodedChars[0]^='N';
        return encodedChars;
    }
    
    private static String unmaskString(char[] encodedChars)
    {
        for(int i = 0, n = encodedChars.length; i < n; i++)
        {
        int mask;
        // Each char is XORed in place with a mask chosen by its index modulo 5.
        switch(i % 5)
        {
            case 0:
                mask = '\u0016';
            break;
        
            case 1:
                mask = 'O';
            break;
        
            case 2:
                mask = 'R';
            break;
        
            case 3:
                mask = 'w';
            break;
        
            default:
                mask = 'N';
            break;
        }
        encodedChars[i] = (char)(encodedChars[i] ^ mask);
        }
        
        return new String(encodedChars).intern();
    }
    
    private static final String[] messages = new String[17];
    
    /**
     * Fills all seventeen entries once, when the class loads, before createDefault can use them.
     */
    static 
    {
        messages[ 0] = unmaskString(unmaskChars(""));
        messages[ 1] = unmaskString(unmaskChars(""));
        messages[ 2] = unmaskString(unmaskChars(""));
        messages[ 3] = unmaskString(unmaskChars(""));
        messages[ 4] = unmaskString(unmaskChars(""));
        messages[ 5] = unmaskString(unmaskChars(""));
        messages[ 6] = unmaskString(unmaskChars(""));
        messages[ 7] = unmaskString(unmaskChars(""));
        messages[ 8] = unmaskString(unmaskChars(""));
        messages[ 9] = unmaskString(unmaskChars(""));
        messages[10] = unmaskString(unmaskChars(""));
        messages[11] = unmaskString(unmaskChars(""));
        messages[12] = unmaskString(unmaskChars(""));
        messages[13] = unmaskString(unmaskChars(""));
        messages[14] = unmaskString(unmaskChars(""));
        messages[15] = unmaskString(unmaskChars(""));
        messages[16] = unmaskString(unmaskChars(""));
    }
}
