/* Placeholder of the SDK's CartScraper widget, as the vendor's stand-in serves it. exports="2.1.0" */
window.FillrCartScraper = { version: "2.1.0" };
