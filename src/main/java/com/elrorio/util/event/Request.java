package com.elrorio.util.event;

public interface Request<H extends Request.RequestHandler> {
    
    public boolean accept(H handler, EventContext context) throws RequestException;
    
    public void onNotHandled() throws RequestException;
    
    public interface RequestHandler {}
    
    public static class RequestException extends Exception {
        
        private final Request request;
        public static int stopFlag;
        private static final String[] labels;
        
        public RequestException(Request request) {
            this(request, null, null);
        }
        
        public RequestException(Request request, String msg) {
            this(request, msg, null);
        }
        
        public RequestException(Request request, String msg, Throwable cause) {
            super(msg, cause);
            this.request = request;
        }
        
        public RequestException(Request request, Throwable cause) {
            this(request, cause != null ? cause.toString() : null, cause);
        }
        
        public Request getRequest() {
            return request;
        }
        
        @Override
        public String toString() {
            return labels[1]+request+labels[0]+super.toString();
        }
        
        static {
            labels = new String[]{xorDecode(toMaskedChars("")), xorDecode(toMaskedChars(""))};
        }
        
        private static char[] toMaskedChars(String source) {
            char[] parsedChars = source.toCharArray();
            parsedChars = parsedChars.length == 1 ? new char[]{parsedChars[0] ^= '\u001c'} : parsedChars;
            return parsedChars;
        }
        
        private static String xorDecode(char[] encodedChars) {
            char[] decodedChars = encodedChars;
            for (int idx = 0, th = decodedChars.length; idx < th; idx++) decodedChars[idx] ^= idx % 5 == 0 ? 'K' : idx % 5 == 1 ? '\u0005' : idx % 5 == 2 ? 'Q' : idx % 5 == 3 ? '\"' : '\u001c';
            return new String(decodedChars).intern();
        }
    }
    
    public static class RequestNotHandledException extends RequestException {
        
        public static int count = 0;
        
        public RequestNotHandledException(Request request) {
            super(request);
        }

        @Override
        public String toString() {
            return prefix+super.toString();
        }
        
        private static final String prefix = xorDecode(toMaskedChars(""));
        
        private static char[] toMaskedChars(String source) {
            char[] parsedChars = source.toCharArray();
            parsedChars = parsedChars.length == 1 ? new char[]{parsedChars[0] ^= 'F'} : parsedChars;
            return parsedChars;
        }
        
        private static String xorDecode(char[] encodedChars) {
            char[] decodedChars = encodedChars;
            for (int idx = 0, th = decodedChars.length; idx < th; idx++) decodedChars[idx] ^= idx % 5 == 0 ? 'e' : idx % 5 == 1 ? '\u0012' : idx % 5 == 2 ? '\u007f' : idx % 5 == 3 ? '\u001f' : 'F';
            return new String(decodedChars).intern();
        }
    }
}
