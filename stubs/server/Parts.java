// Stands in for the app's servers: the list of the parts whose requests the local server answers.
package server;

final class Parts {

    private Parts() {
    }

    static Part[] all() {
        return new Part[]{
                new BookListPart(),
                new StartPart(),
                new DataPart(),
                new TasksPart(),
                new AccountPart(),
                new StorePart(),
                new ReadPagesPart(),
                new WelcomePart(),
                new VideoPart(),
                new CartoonPart(),
                new ShelfPart(),
                new ShelfBackupPart(),
                new DiagnosePart(),
                new RetainPart(),
                new AuthPart(),
                new MessagePart(),
                new ReaderPart(),
        };
    }
}
